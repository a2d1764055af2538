package kr.co.soldera.soldera.aquasdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.player.activity.AquaPlaylist;

@RunWith(RobolectricTestRunner.class)
public class PlaylistXmlParserTest {

    /** The steps AquaSetting takes with its asset: parse the DOM, then mark the start item. */
    private ArrayList<VideoInfo> parse(AquaPlaylist activity, InputStream in) throws Exception {
        PlaylistXmlParser parser = new PlaylistXmlParser(activity);
        parser.parseNodes(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getChildNodes());
        return parser.markStartItem();
    }

    private AquaPlaylist activity() throws Exception {
        ((AquaGlobal) RuntimeEnvironment.getApplication()).initialize();
        return Robolectric.buildActivity(AquaPlaylist.class).setup().get();
    }

    @Test
    public void assetPlaylistMarksItsStartItem() throws Exception {
        AquaPlaylist activity = activity();
        ArrayList<VideoInfo> list = parse(activity, activity.getAssets().open("playliststest.xml"));

        assertEquals(3, list.size());
        assertEquals("http://127.0.0.1:8080/playlist/lecture01.mp4", list.get(0).getUrl());
        assertEquals(30, list.get(1).getStartPos());
        assertFalse(list.get(0).isEnabled());
        assertTrue(list.get(1).isEnabled());
    }

    @Test
    public void unknownStartIdMarksNoItem() throws Exception {
        String xml = "<playlist><start>9</start><content><index>1</index><cid>a</cid></content>"
                + "<content><index>2</index><cid>b</cid></content></playlist>";
        ArrayList<VideoInfo> list = parse(activity(), new ByteArrayInputStream(xml.getBytes("UTF-8")));

        assertEquals(2, list.size());
        assertFalse(list.get(0).isEnabled());
        assertFalse(list.get(1).isEnabled());
    }
}
