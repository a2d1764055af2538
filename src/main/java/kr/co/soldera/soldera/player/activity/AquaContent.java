package kr.co.soldera.soldera.player.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.player.DownloadEntry;
import app.player.PlayContent;

import com.ixlefen.movieplayer.DownloadErrorMessages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.Logger;

public class AquaContent extends AquaActivity
{
    private ContentInfoView infoView = null;

    /*
     *  파일 정보 로드
     */
    private DownloadEntry buildContentInfo(String filePath)
    {
        PlayContent player = getContentManager().getContentInfo(filePath);
        DownloadEntry item = null;

        if (player != null) {
            item = new DownloadEntry();
            item.setContent(player);

            String name[] = player.getContentPath().split("/");
            item.setTitle(name[name.length - 1]);

            item.setStatus(1);
            item.setEntryId("");
            item.setFilePath(filePath);
            try {
                item.setUrl(name[2]);
                item.setSavePath(name[1]);
            } catch (Exception e) {
            }
            item.setMimeType(player.getContentId());
            item.setFileSize("");
            item.setThumbnail(player.getUserId());
            item.setLastModified(player.getCustomerId());
        }
        return item;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Logger.logDebug( "[ AquaContent Create ]" );

        setLayoutWithStub( R.layout.layout_contents_list );

        listButton.setImageResource( R.drawable.tab_list_s );

        getIntent();

        String path = CdnPrefs.getContent1(AquaContent.this);
        if (path != null) {
            DownloadEntry item = buildContentInfo(path);
            if (item != null) {
                infoView = new ContentInfoView(AquaContent.this, item);
            }
        } else {
            infoView = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.logInfo( "[ CONTENT DESTROY ]" );
    }
    
    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        Logger.logInfo( "[ onNewIntent ]" );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (infoView != null) {
            infoView.refreshInfo();
        } else {
            String path = CdnPrefs.getContent1(AquaContent.this);
            if (path != null) {
                DownloadEntry item = buildContentInfo(path);
                if (item != null) {
                    infoView = new ContentInfoView(AquaContent.this, item);
                }
            } else {
                infoView = null;
            }
        }

    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        Logger.logInfo( "[ CONTENT START ]" );
    }
    
    @Override
    public void onAfterSetup()
    {
        super.onAfterSetup();
        Logger.logDebug( "##### [ COMPLET DOWNLOAD ] #####" );
    }

    @Override
    public void confirmExit()
    {
        super.confirmExit();
    }
    
    class ContentInfoView implements View.OnClickListener
    {
        private TextView contentInfoView;
        private TextView customerInfoView;
        private TextView categoryInfoView;
        private TextView dateInfoView;
        private TextView restTimeView;
        private TextView playInfoView;
        private Button playButton;
        private Button playButton2;
        private Resources resources;
        private PlayContent contentInfo;
        private Context context;
        
        private String filePath;
        private String fullTitle;
        private String customerName;
        private String categoryPath;
        private String productCode;
        private String productId;
        private String deviceId;
        
        public ContentInfoView( Context context, DownloadEntry item )
        {
            this.context = context;
            filePath = item.getFilePath();
            fullTitle = item.getTitle();
            customerName = item.getSavePath();
            categoryPath = item.getUrl();
            productCode = item.getThumbnail();
            productId = item.getMimeType();
            deviceId = item.getLastModified();
            contentInfo = item.getContent();

            setLayoutWithStub( R.layout.layout_info_view );
            listButton.setImageResource( R.drawable.tab_list_s );

            resources = getResources();
            contentInfoView = (TextView)findViewById( R.id.content_info );
            customerInfoView = (TextView)findViewById( R.id.customer_info );
            categoryInfoView = (TextView)findViewById( R.id.category_info );
            dateInfoView = (TextView)findViewById( R.id.date_info_detail );
            restTimeView = (TextView)findViewById( R.id.resttime_info_detail );
            playInfoView = (TextView)findViewById( R.id.play_info );
            contentInfo.setRestPlayCount( -1 );
            playButton = (Button)findViewById( R.id.content_play );
            playButton.setOnClickListener( this );
            playButton2 = (Button)findViewById( R.id.content_play2 );
            playButton2.setOnClickListener( this );
            
            if ( loadContentInfo() )
                showInfo();
        }

        private void startPlayback() {
            if (contentInfo.getExpired() == 0) { // 사용중
                PlayContent p = new PlayContent();

                p.setCustomerId(deviceId);      //deviceId를 설정.

                p.setUserId(productCode);

                p.setContentId(productId);      //productId 설정.
                playFile(filePath, p);
            }
            else {
                ContentRights rights = new ContentRights();
                rights.setStartDate("20160807012900");
                rights.setEndDate("20210507012900");
                rights.setPlayCount(9000);
                int ret;
                if (!CdnPrefs.isDisabled(AquaContent.this))
                    ret = getContentManager().getContentStatus(filePath, rights.toRightsXml());
                else
                    ret = getContentManager().getContentStatus(filePath, "");
                if (ret == DownloadErrorMessages.UNSET_ZERO) {
                    showCustomDialogById(R.string.notice_title, R.string.content_renew_complete, new DialogHelper.DialogListener() {
                        @Override
                        public void onButtonClick(int which) {
                            if (loadContentInfo())
                                showInfo();
                        }
                    });
                } else {
                    String title = resources.getString(R.string.notice_title);

                    String msg = getContentManager().getLibraryErrorMessage(ret);
                    msg = msg.replaceAll(errorPrefix, "");

                    showAlert(title, msg, null);

                    playButton2.setOnClickListener(this);
                }
            }

        }

        private void startPlaybackFromButton() {
            if (contentInfo.getExpired() == 0) { // 사용중
                PlayContent p = new PlayContent();

                p.setCustomerId(deviceId);      //deviceId를 설정.

                p.setUserId(productCode);

                p.setContentId(productId);      //productId 설정.
                playContentDefault(filePath, p);
            }
            else {
                ContentRights rights = new ContentRights();
                rights.setStartDate("20160807012900");
                rights.setEndDate("20210507012900");
                rights.setPlayCount(9000);
                int ret;
                if (!CdnPrefs.isDisabled(AquaContent.this))
                    ret = getContentManager().getContentStatus(filePath, rights.toRightsXml());
                else
                    ret = getContentManager().getContentStatus(filePath, "");
                if (ret == DownloadErrorMessages.UNSET_ZERO) {
                    showCustomDialogById(R.string.notice_title, R.string.content_renew_complete, new DialogHelper.DialogListener() {
                        @Override
                        public void onButtonClick(int which) {
                            if (loadContentInfo())
                                showInfo();
                        }
                    });
                } else {
                    String title = resources.getString(R.string.notice_title);

                    String msg = getContentManager().getLibraryErrorMessage(ret);
                    msg = msg.replaceAll(errorPrefix, "");

                    showAlert(title, msg, null);

                    playButton.setOnClickListener(this);
                }
            }

        }

        private String formatDate(String dateString)
        {
            SimpleDateFormat utcFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
            utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            
            Date date = null;
            
            try
            {
               date = utcFormat.parse( dateString );
            }
            catch( ParseException e )
            {
                Logger.logErrorWithThrowable( "Date ParseError", e );
                return dateString;
            }
            
            DateFormat pstFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );

            String format = pstFormat.format( date );
            String defaultDate = format;
            
            try
            {
                defaultDate = format.substring(0, 4) + resources.getString( R.string.year ) + " ";
                defaultDate += format.substring( 4, 6 ) + resources.getString( R.string.month ) + " ";
                defaultDate += format.substring( 6, 8 ) + resources.getString( R.string.day ) + " ";
                defaultDate += format.substring( 8, 10 ) + resources.getString( R.string.hour ) + " ";
                defaultDate += format.substring( 10, 12 ) + resources.getString( R.string.minute ) + " ";
                defaultDate += format.substring( 12, 14 ) + resources.getString( R.string.second );
                
                return defaultDate;
            }
            catch ( Exception e )
            {
                // 실패 시 그때까지 만든 문자열을 반환
            }
            
            return defaultDate;
        }
        
        public void showInfo()
        {
            if ( fullTitle != null )
            {
                try
                {
                    String title [] = fullTitle.split( "/" );
                    String contentName = title[title.length - 1];
                    
                    contentInfoView.setText( contentName );
                }
                catch ( Exception e )
                {
                    ;;
                }
            }
            
            String customer = resources.getString( R.string.info_customer );
            customerInfoView.setText( customer + " " + customerName );
            
            String category = resources.getString( R.string.info_category );
            
            try
            {
                String categories [] = categoryPath.split( "/" );
                String categoryName = categories[categories.length - 1];
                categoryInfoView.setText( category + " " + categoryName );
            }
            catch ( Exception e )
            {
               
            }
            
            if ( contentInfo != null )
            {
                String startDate = contentInfo.getStartDate();
                String endDate = contentInfo.getEndDate();
                
                // 시작일과 종료일이 모두 "-1"이면 기간 제한 없음
                if ( startDate.equalsIgnoreCase( "-1" ) && endDate.equalsIgnoreCase( "-1" ) )
                {
                    dateInfoView.setText( resources.getString( R.string.info_nolimit ) );
                    restTimeView.setText( resources.getString( R.string.info_nolimit ) );
                }
                else
                {
                    String start = formatDate( startDate );
                    String end = formatDate( endDate );
                    
                    restTimeView.setText( formatSize( contentInfo.getRestTime() ) );
                    dateInfoView.setText( start + "~" + end );
                }
                
                // 남은 재생 횟수가 -1이면 횟수 제한 없음
                String playInfo = resources.getString( R.string.info_eatime );
                Logger.logInfo( "REST_PLAY : " + contentInfo.getRestPlayCount() );
                if ( contentInfo.getRestPlayCount() == -1 )
                    playInfo += " " + resources.getString( R.string.info_nolimit );
                else
                	playInfo += " " + String.format( resources.getString( R.string.total_times ), contentInfo.getPlayCount(), contentInfo.getRestPlayCount() );
                playInfoView.setText( playInfo );
            }
        }
        
        public boolean loadContentInfo()
        {
            contentInfo = getContentManager().getContentInfo(filePath);

            if ( contentInfo == null )
            {
                Toast.makeText( context, getResources().getString( R.string.content_info_error ), Toast.LENGTH_SHORT ).show();
                return false;
            }
            
            if ( contentInfo.getPriority() == DownloadErrorMessages.CONTENT_HEADER_TIME_NOT_START_535 
                    || contentInfo.getPriority() == DownloadErrorMessages.CONTENT_HEADER_TIME_EXPIRED )
            {
                String message = DownloadErrorMessages.getDownloadMessage( contentInfo.getPriority(), resources, getPackageName() );
                Toast.makeText( context, message, Toast.LENGTH_SHORT ).show();
            }
            
            if ( contentInfo.getExpired() == 0 ) {
                playButton.setText( R.string.txt_play_btn );
            } else {
                playButton.setText( R.string.txt_renew_btn );
            }
            playButton.setOnClickListener( this );

            playButton2.setOnClickListener( this );
            
            return true;
        }
        
        public void refreshInfo()
        {
            if ( loadContentInfo() )
                showInfo();
        }

        @Override
        public void onClick( View view )
        {
            switch ( view.getId() )
            {
                case R.id.content_play:
                {
                    //@READ MINI FUNCTION FOR CHECK FILE EXISTS. YOU CAN KNOW INTERNAL / EXTERNAL PATHS.
                    String internalStoragePath = getContentManager().getBasePath();
                    boolean isExternal = false;

                    if ( filePath == null )
                    {
                        Logger.logDebug( "[ File Path null ]" );
                        return;
                    }

                    if ( !filePath.contains( internalStoragePath ) )
                    {
                        for ( String path : getContentManager().getAvailableBasePaths() )
                        {
                            if ( filePath.contains( path ) )
                            {
                                isExternal = true;

                                Logger.logDebug( "[ Content External Storage Available ]" );

                                break;
                            }
                        }

                        if ( !isExternal )
                        {
                            Logger.logDebug( "[ Content External Storage unAvailable ]" );

                            if ( !getContentManager().isFilePresent( filePath ) )
                            {
                                Logger.logDebug( "[ File not Exists ]" );

                                showCustomDialogById( R.string.notice_title, R.string.donwload_unmount_storage, null );

                                return;
                            }
                        }
                        else if ( !getContentManager().isFilePresent( filePath ) )
                        {
                            Logger.logDebug( "[ File not Exists ]" );

                            showCustomDialogById( R.string.notice_title, R.string.external_content_not_exist, null );

                            return;
                        }
                    }
                    else if ( !getContentManager().isFilePresent( filePath ) )
                    {
                        Logger.logDebug( "[ File not Exists ]" );

                        showCustomDialogById( R.string.notice_title, R.string.content_info, null );

                        return;
                    }
                    playButton.setOnClickListener( null );
                    startPlaybackFromButton();
                }
                break;

                case R.id.content_play2:
                {
                    //@READ MINI FUNCTION FOR CHECK FILE EXISTS. YOU CAN KNOW INTERNAL / EXTERNAL PATHS.
                    Logger.logDebug( "[content_play2!!!!!!! ]" );
                    String internalStoragePath = getContentManager().getBasePath();
                    boolean isExternal = false;

                    if ( filePath == null )
                    {
                        Logger.logDebug( "[ File Path null ]" );
                        return;
                    }

                    if ( !filePath.contains( internalStoragePath ) )
                    {
                        for ( String path : getContentManager().getAvailableBasePaths() )
                        {
                            if ( filePath.contains( path ) )
                            {
                                isExternal = true;

                                Logger.logDebug( "[ Content External Storage Available ]" );

                                break;
                            }
                        }

                        if ( !isExternal )
                        {
                            Logger.logDebug( "[ Content External Storage unAvailable ]" );

                            if ( !getContentManager().isFilePresent( filePath ) )
                            {
                                Logger.logDebug( "[ File not Exists ]" );

                                showCustomDialogById( R.string.notice_title, R.string.donwload_unmount_storage, null );

                                return;
                            }
                        }
                        else if ( !getContentManager().isFilePresent( filePath ) )
                        {
                            Logger.logDebug( "[ File not Exists ]" );

                            showCustomDialogById( R.string.notice_title, R.string.external_content_not_exist, null );

                            return;
                        }
                    }
                    else if ( !getContentManager().isFilePresent( filePath ) )
                    {
                        Logger.logDebug( "[ File not Exists ]" );

                        showCustomDialogById( R.string.notice_title, R.string.content_info, null );

                        return;
                    }
                    playButton.setOnClickListener( null );
                    startPlayback();
                }
                break;
            }
        }
    }
}
