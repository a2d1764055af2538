/*
 * Shows a video view's subtitle tracks as a checkable list and passes each toggle on to the player
 * and to stored settings. setVideoview reads the tracks and turns each language code into a
 * display name through languageTable. It fills three parallel lists in which index i always
 * describes the same track. refreshList then builds a fresh SubtitleAdapter from those lists, or
 * hides the list when there are no tracks. A row tap flips that track's state in the adapter,
 * calls selectSubtitleTrack with the row position as the track index, and saves every track's
 * language and state through PlayerSettings.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.selriza.Logger;

import com.ixlefen.media.utils.PlayerSettings;
import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;

public class AquaNSubtitleListView extends LinearLayout {

    /**
     * Looked up again on every refreshList call rather than once in init, so it is set after the
     * first refresh.
     */
    private ListView   listView;
    /**
     * Stays null until setVideoview is called; toggleTrack checks for null before forwarding a
     * selection.
     */
    private AquaNVideoView videoView     = null;
    /**
     * Replaced by a new adapter on each refresh that finds tracks, so a reference held elsewhere
     * can go stale.
     */
    private SubtitleAdapter  adapter       = null;

    /**
     * These three lists run in parallel: setVideoview appends exactly one entry to each per track,
     * so index i is the same track in all three, the same list row and the same index passed to
     * selectSubtitleTrack.
     */
    private ArrayList<String>  trackNames           = new ArrayList<String>();
    private ArrayList<String>  trackLanguages = new ArrayList<String>();
    private ArrayList<Boolean> trackEnabled    = new ArrayList<Boolean>();

    /**
     * The two-argument constructor with an AttributeSet is the one layout inflation uses when this
     * view is declared in XML.
     */
    public AquaNSubtitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so findViewById on this can reach the list.
        inflater.inflate(media.player.core.LayoutRes.aquan_subtitle_display, this);

        // The track lists are still empty here, so this first refresh only finds the list and
        // hides it.
        refreshList();

    }

    /**
     * Rebuilds the list from the current track lists. Call it after any change to them, because
     * the adapter copies the enabled flags when it is built and does not see later changes to
     * trackEnabled.
     */
    void refreshList(){
        listView = (ListView)findViewById(media.player.core.IdRes.AQUAN_TAG_SUBTITLE_LIST);

        if(trackNames.size() > 0){
            listView.setVisibility(View.VISIBLE);
            // The adapter keeps a reference to trackNames itself, not a copy, while it copies
            // trackEnabled into its own array.
            adapter = new SubtitleAdapter(this.getContext(), trackNames, trackEnabled);
            listView.setAdapter(adapter);
            // The listener is attached only here, together with the adapter, so a visible list
            // always has a non-null adapter for onItemClick to use.
            listView.setOnItemClickListener(itemClickListener);
        }else{
            listView.setVisibility(View.GONE);
            // An earlier adapter still shares trackNames, which setVideoview has just cleared, so
            // its count is now 0 and this notify redraws the list with no rows.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * This is also the number of rows and the length of the current adapter's state array, since
     * all are built from the same lists.
     */
    public int getSubtitleCount(){
        return trackNames.size();
    }


    public AquaNVideoView getVideoview() {
        return videoView;
    }


    /**
     * Rebuilds the track lists from the given view, which must be non-null because it is
     * dereferenced before any check. When it reports no tracks (null or empty), the lists are
     * cleared and refreshList hides the list.
     */
    public void setVideoview(AquaNVideoView videoView) {
        // update track
        this.videoView = videoView;

        // Clearing first makes each call a full rebuild, so calling it again with the same or
        // another view does not append duplicate rows.
        trackNames.clear();
        trackLanguages.clear();
        trackEnabled.clear();

        // A null result is handled the same as an empty one: no rows are added and the list is
        // hidden.
        ArrayList<TrackInfo> tracks   = videoView.getSubtitleTrackInfos();

        if(tracks != null && tracks.size() > 0){
            for(TrackInfo trackInfo:tracks){

                Logger.debug("SubtitleTrack Lang:"+trackInfo.getLanguage());

                // getLanguage must return non-null here, because length() is called on the result
                // before any check.
                String language = trackInfo.getLanguage();
                boolean found   = false;
                // A three-letter string is matched whole; otherwise only the first two characters
                // are matched, so the language string must have at least two characters or
                // substring throws. Example: "eng" matches the "eng" row case-insensitively.
                int col = (language.length() == 3) ? 2 : 1;
                // Example: "fr-CA" has length 5, so col is 1 and "fr" is compared against the
                // two-letter column, matching the "French" row with "FR".
                String cmp_lang = (col == 2) ? language : language.substring(0,2);

                // Table columns are display name, two-letter code (may be null) and three-letter
                // code (may be null). Only the column chosen above is compared, so rows with null
                // there are skipped. The first match wins.
                for (int i=0; i<languageTable.length; i++) {
                    if ( languageTable[i][col]!=null &&
                        languageTable[i][col].equalsIgnoreCase(cmp_lang)) {
                        // Several rows can share a display name, so "ger" and "deu" both give
                        // "Deutsch" and "fre" and "fra" both give "French".
                        this.trackNames.add(languageTable[i][0]);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // Adding a placeholder keeps trackNames the same length as the other two lists
                    // when no row matches.
                    this.trackNames.add("unknown");
                }

                // The raw language string is kept rather than the display name, because
                // toggleTrack uses it as the key when saving each track's state.
                trackLanguages.add(trackInfo.getLanguage());
                // This flag becomes the row's initial checkbox state when refreshList builds the
                // adapter.
                trackEnabled.add(trackInfo.isEnabled());

                Logger.debug("SubtitleTrack name:"+trackInfo.getName());
                Logger.debug("SubtitleTrack type:"+trackInfo.getSubtype());
                Logger.debug("SubtitleTrack track type:"+trackInfo.getTrackType());
                Logger.debug("SubtitleTrack enable:"+trackInfo.isEnabled());
            }
        }

        // Runs even when no tracks were found, so an earlier list is hidden instead of left on
        // screen.
        refreshList();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The log shows a 1-based row number; the 0-based position is what goes to toggleTrack
            // and on to the player.
            Logger.debug("onItemClick" + (position+1) + "clicked");
            adapter.toggleTrack(position);
            // Notifying makes getView rebind the rows, so the checkbox shows the flipped value
            // from the adapter's state array.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the findViewById calls.
     */
    class RowHolder{
        public CheckBox checkBox  = null;
        public TextView titleText = null;
    }

    /**
     * An inner, non-static class, so toggleTrack can reach the outer view's videoView,
     * trackLanguages and context.
     */
    class SubtitleAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call; it only carries the holder of the row being bound at
         * that moment.
         */
        private RowHolder holder        = null;
        private LayoutInflater inflater = null;
        /**
         * Points at the outer trackNames list passed in by refreshList, so clearing that list also
         * empties this adapter.
         */
        private ArrayList<String> names = new ArrayList<String>();
        /**
         * The adapter's own copy of the enabled flags. Toggles change only this array;
         * trackEnabled keeps the values read in setVideoview.
         */
        private boolean []    enabledStates;

        public SubtitleAdapter(Context context, ArrayList<String> names, ArrayList<Boolean> ac) {
            inflater = LayoutInflater.from(context);
            this.names = names;
            // Sized from the flag list, which has one entry per name because both are filled in
            // the same loop.
            enabledStates = new boolean[ac.size()];
            int idx = 0;
            for(boolean enabled:ac){
                enabledStates[idx] = ac.get(idx);
                idx++;
            }
        }


        /**
         * Flips one track, tells the player about it, then saves the state of all tracks. pos must
         * be a valid row index, or the array access throws.
         */
        public void toggleTrack(int pos) {
            enabledStates[pos] = !(enabledStates[pos]);


            // Without a video view the toggle still changes the checkbox state and the saved
            // settings, but no track is selected in the player.
            if (videoView!=null) {
                Log.i("SUBTITLE", "pos=" + pos + "   track enabled:" + enabledStates[pos]);
                videoView.selectSubtitleTrack(pos, enabledStates[pos]);
            }

            // Every track is written, not just the toggled one. Each call stores the full current
            // set keyed by language, and tracks with the same language string write to the same
            // key, the last one winning.
            for(int i = 0;i < getSubtitleCount();i++){

                PlayerSettings.setUserTrackInfo(AquaNSubtitleListView.this.getContext(), trackLanguages.get(i), enabledStates[i]);
            }

        }


        @Override
        public int getCount() {
            // Reads the shared names list, so the row count follows changes made to trackNames
            // outside the adapter.
            return names.size();
        }

        @Override
        public Object getItem(int index) {
            // Items and ids carry nothing; the click handler works only from the row position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder is stored in the tag.
            if(convertView == null){
                holder = new RowHolder();
                // Inflating with a null parent returns the row unattached, which getView must do
                // because the ListView adds the returned view itself.
                convertView = inflater.inflate(media.player.core.LayoutRes.aquan_subtitle_list_row, null);
                holder.checkBox = (CheckBox) convertView.findViewById(media.player.core.IdRes.subtitle_check_box);
                holder.titleText = (TextView) convertView.findViewById(media.player.core.IdRes.subtitle_langtitle);
                convertView.setTag(holder);
            }else{
                holder = (RowHolder) convertView.getTag();
            }
            // With the checkbox not clickable and not focusable, a tap reaches the ListView row
            // and fires onItemClick instead of toggling the checkbox on its own. This keeps
            // enabledStates as the only source of the checked state.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            holder.titleText.setText(names.get(position));
            // Set on every bind because a recycled row still shows the checked state of the row it
            // last displayed.
            holder.checkBox.setChecked(enabledStates[position]);
            return convertView;
        }
    }



    //ISO 639-1, ISO 639-2 language codes
    public String[][] languageTable =
            { { "(Afan) Oromo", "OM", null},
                    { "Abkhazian", "AB", "abk"},
                    { "Achinese", null, "ace"},
                    { "Acoli", null, "ach"},
                    { "Adangme", null, "ada"},
                    { "Afar", "AA", "aar"},
                    { "Afrihili", null, "afh"},
                    { "Afrikaans", "AF", "afr"},
                    { "Afro-Asiatic (Other)", null, "afa"},
                    { "Akan", "AK", "aka"},
                    { "Akkadian", null, "akk"},
                    { "Albanian", "SQ", "alb"},
                    { "Albanian", "SQ", "sqi"},
                    { "Aleut", null, "ale"},
                    { "Algonquian languages", null, "alg"},
                    { "Altaic (Other)", null, "tut"},
                    { "Amharic", "AM", "amh"},
                    { "Apache languages", null, "apa"},
                    { "Arabic", "AR", "ara"},
                    { "Aragonese", "AN", "arg"},
                    { "Aramaic", null, "arc"},
                    { "Arapaho", null, "arp"},
                    { "Araucanian", null, "arn"},
                    { "Arawak", null, "arw"},
                    { "Armenian", "HY", "arm"},
                    { "Armenian", "HY", "hye"},
                    { "Artificial (Other)", null, "art"},
                    { "Assamese", "AS", "asm"},
                    { "Asturian; Bable", null, "ast"},
                    { "Athapascan languages", null, "ath"},
                    { "Australian languages", null, "aus"},
                    { "Austronesian (Other)", null, "map"},
                    { "Avaric", "AV", "ava"},
                    { "Avestan", "AE", "ave"},
                    { "Aymara", "AY", "aym"},
                    { "Awadhi", null, "awa"},
                    { "Azerbaijani", "AZ", "aze"},
                    { "Balinese", null, "ban"},
                    { "Baltic (Other)", null, "bat"},
                    { "Baluchi", null, "bal"},
                    { "Bambara", "BM", "bam"},
                    { "Bamileke languages", null, "bai"},
                    { "Banda", null, "bad"},
                    { "Bantu (Other)", null, "bnt"},
                    { "Basa", null, "bas"},
                    { "Bashkir", "BA", "bak"},
                    { "Basque", "EU", "baq"},
                    { "Basque", "EU", "eus"},
                    { "Batak (Indonesia)", null, "btk"},
                    { "Beja", null, "bej"},
                    { "Belarusian", "BE", "bel"},
                    { "Bemba", null, "bem"},
                    { "Bengali; Bangla", "BN", "ben"},
                    { "Berber (Other)", null, "ber"},
                    { "Bhojpuri", null, "bho"},
                    { "Bhutani", "DZ", null},
                    { "Bihari", "BH", "bih"},
                    { "Bikol", null, "bik"},
                    { "Bini", null, "bin"},
                    { "Bislama", "BI", "bis"},
                    { "Bosnian", "BS", "bos"},
                    { "Braj", null, "bra"},
                    { "Breton", "BR", "bre"},
                    { "Buginese", null, "bug"},
                    { "Bulgarian", "BG", "bul"},
                    { "Buriat", null, "bua"},
                    { "Burmese", "MY", "bur"},
                    { "Burmese", "MY", "mya"},
                    { "Caddo", null, "cad"},
                    { "Cambodian", "KM", null},
                    { "Carib", null, "car"},
                    { "Catalan", "CA", "cat"},

                    { "\uc911\uad6d\uc5b4", "ZH", "zho"},
                    { "\uc911\uad6d\uc5b4", "ZH", "chi"},
                    { "\uc911\uad6d\uc5b4", "CN", "chi"},

                    { "Corsican", "CO", "cos"},
                    { "Czech", "CS", "cze"},
                    { "Czech", "CZ", "ces"},
                    { "Dansk", "DA", "dan"},
                    { "Deutsch", "DE", "ger"},
                    { "Deutsch", "DE", "deu"},

                    { "\uc601\uc5b4", "EN", "eng"},

                    { "Espanol", "ES", "spa"},
                    { "Esperanto", "EO", "epo"},
                    { "Estonian", "ET", "est"},
                    { "Faroese", "FO", "fao"},
                    { "Fijian", "FJ", "fij"},
                    { "Finnish", "FI", "fin"},
                    { "French", "FR", "fra"},
                    { "French", "FR", "fre"},
                    { "Frisian", "FY", "fry"},
                    { "Galician", "GL", "glg"},
                    { "Georgian", "KA", "geo"},
                    { "Georgian", "KA", "kat"},
                    { "Greek", "EL", "el"},
                    { "Greek", "EL", "ell"},
                    { "Greenlandic", "KL", "kal"},
                    { "Guarani", "GN", "grn"},
                    { "Gujarati", "GU", "guj"},
                    { "Hausa", "HA", "hau"},

                    { "Hebrew", "HE", "heb"},
                    { "Hebrew", "HE", "her"},
                    { "Hebrew", "HZ", "heb"},
                    { "Hebrew", "HZ", "her"},
                    { "Hebrew", "IW", "heb"},
                    { "Hebrew", "IW", "her"},

                    { "Hindi", "HI", "hin"},
                    { "Hrvatski", "HR", "src"},
                    { "Hrvatski", "HR", "hrv"},
                    { "Hungarian", "HU", "hun"},
                    { "Icelandic", "IS", "ice"},
                    { "Icelandic", "IS", "isl"},
                    { "Indonesian", "ID", "ind"},
                    { "Indonesian", "IN", "ind"},
                    { "Interlingua", "IA", "ina"},
                    { "Interlingue", "IE", "ile"},
                    { "Inuktitut", "IU", "iku"},
                    { "Inupiak", "IK", "ipk"},
                    { "Irish", "GA", "gle"},
                    { "Italian", "IT", "ita"},

                    { "\uc77c\ubcf8\uc5b4", "JA", "jpn"},
                    { "\uc77c\ubcf8\uc5b4", "JP", "jpn"},

                    { "Javanese", "JW", "jav"},
                    { "Kannada", "KN", "kan"},
                    { "Kashmiri", "KS", "kas"},
                    { "Kazakh", "KK", "kaz"},
                    { "Kinyarwanda", "RW", "kin"},
                    { "Kirghiz", "KY", "kir"},
                    { "Kirundi", "RN", "run"},

                    { "\ud55c\uad6d\uc5b4", "KO", "kor"},
                    { "\ud55c\uad6d\uc5b4", "KR", "kor"},


                    { "Kurdish", "KU", "kur"},
                    { "Laothian", "LO", "lao"},
                    { "Latin", "LA", "lat"},
                    { "Latvian, Lettish", "LV", "lav"},
                    { "Lingala", "LN", "lin"},
                    { "Lithuanian", "LT", "lit"},
                    { "Macedonian", "MK", "mac"},
                    { "Macedonian", "MK", "mkv"},
                    { "Malagasy", "MG", "mlg"},
                    { "Malay", "MS", "may"},
                    { "Malay", "MS", "msa"},
                    { "Malayalam", "ML", "mal"},
                    { "Maltese", "MT", "mlt"},
                    { "Maori", "MI", "mao"},
                    { "Maori", "MI", "mri"},
                    { "Marathi", "MR", "mar"},
                    { "Moldavian", "MO", "mol"},
                    { "Mongolian", "MN", "mon"},
                    { "Nauru", "NA", "nau"},
                    { "Nederlands", "NL", "nld"},
                    { "Nederlands", "NL", "dut"},
                    { "Nepali", "NE", "nep"},
                    { "Norsk", "NO", "nor"},
                    { "Norwegian", "NB", "nob"},
                    { "Occitan", "OC", "oci"},
                    { "Oriya", "OR", "ori"},
                    { "Pashto, Pushto", "PS", "pus"},
                    { "Persian", "FA", "per"},
                    { "Persian", "FA", "fas"},
                    { "Polish", "PL", "pol"},
                    { "Portugues", "PT", "por"},
                    { "Punjabi", "PA", "pan"},
                    { "Quechua", "QU", "que"},
                    { "Rhaeto-Romance", "RM", "roh"},
                    { "Romanian", "RO", "ron"},
                    { "Romanian", "RO", "run"},
                    { "Russian", "RU", "rus"},
                    { "Samoan", "SM", "smo"},
                    { "Sangho", "SG", "sag"},
                    { "Sanskrit", "SA", "san"},
                    { "Scots Gaelic", "GD", "gla"},
                    { "Serbian", "SR", "scc"},
                    { "Serbian", "SR", "srp"},
                    { "Serbo-Croatian", "SH", null},
                    { "Sesotho", "ST", "sot"},
                    { "Setswana", "TN", "tsn"},
                    { "Shona", "SN", "sna"},
                    { "Sindhi", "SD", "snd"},
                    { "Sinhalese", "SI", "sin"},
                    { "Siswati", "SS", "ssw"},

                    { "Slovak", "SK", "slk"},
                    { "Slovak", "SK", "slo"},

                    { "Slovenian", "SL", "slv"},
                    { "Somali", "SO", "som"},
                    { "Sundanese", "SU", "sun"},
                    { "Swahili", "SW", "swa"},
                    { "Swedish", "SV", "swe"},
                    { "Tagalog", "TL", "tgl"},
                    { "Tajik", "TG", "tgk"},
                    { "Tamil", "TA", "tam"},
                    { "Tatar", "TT", "tat"},
                    { "Telugu", "TE", "tel"},
                    { "Thai", "TH", "tha"},
                    { "Tibetan", "BO", "tib"},
                    { "Tibetan", "BO", "bod"},
                    { "Tigrinya", "TI", "tir"},
                    { "Tonga", "TO", "ton"},
                    { "Tsonga", "TS", "tso"},
                    { "Turkish", "TR", "tur"},
                    { "Turkmen", "TK", "tuk"},
                    { "Twi", "TW", "twi"},
                    { "Uighur", "UG", "uig"},
                    { "Ukrainian", "UK", "ukr"},
                    { "Urdu", "UR", "urd"},
                    { "Uzbek", "UZ", "uzb"},
                    { "Vietnamese", "VI", "vie"},
                    { "Volapuk", "VO", "vol"},
                    { "Welsh", "CY", "wel"},
                    { "Welsh", "CY", "cym"},
                    { "Wolof", "WO", "wol"},
                    { "Xhosa", "XH", "xho"},
                    { "Yiddish", "JI", "yid"},
                    { "Yiddish", "YI", "yid"},
                    { "Yoruba", "YO", "yor"},
                    { "Zhuang", "ZA", "zha"},
                    { "Zulu", "ZU", "zul"}

            };

}
