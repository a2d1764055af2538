package kr.co.soldera.soldera.download2;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.EncodingUtils;

import kr.co.soldera.soldera.util.Logger;

public class HttpRequestTask extends AsyncTask<String, Void, String[]>
{
    public interface ResultListener
    {
        public void onResult( int resultCode, String[] reqStream );
    }

    public static int RESULT_SUCCESS = 1;
    public static int RESULT_FAILURE = 2;
    private ResultListener listener;
    private int readTimeout = 10000;
    private String charset = "utf-8";
    private boolean useStream = false;

    public HttpRequestTask( ResultListener listener, boolean useStream)
    {
        this.listener = listener;
        this.useStream = useStream;
    }

    private String[] postRequest( String... params )
    {
        try
        {
            String url = params[0];    //URL
            String postparams = params[1];     //POST DATA

            HttpURLConnection http = (HttpURLConnection)new URL(url).openConnection();
            http.setReadTimeout(readTimeout);

            http.setRequestMethod("POST");
            http.setDoOutput(true);

            OutputStreamWriter osw = new OutputStreamWriter(http.getOutputStream()); //output stream
            osw.write(postparams);
            osw.flush();
            osw.close();

            int responsecode = http.getResponseCode();   //resp
            String responseMessage = http.getResponseMessage();

            Logger.logInfo( "RESPONSECODE : [ " + responsecode + " ]" );

            if ( responsecode >= 400 )
                return null;

            InputStream is = http.getInputStream(); //input stream
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4048];
            int n;
            try {
                while ((n = bis.read(buf)) != -1) {
                    baos.write(buf, 0, n);
                }
            } finally {
                bis.close();
            }
            String res = EncodingUtils.getString(baos.toByteArray(), charset);
            if (responsecode != 200) {
                throw new Exception(res);
            }

            return new String[] { params[2], params[3] };
        }
        catch(Exception e)
        {
            return null;
        }
    }

    @Override
    protected String[] doInBackground( String... params )
    {
        Logger.logInfo( "LMS_DATA_SEND" );

        if ( useStream )
            return streamRequest( params );
        else
            return postRequest( params );
    }

    @Override
    protected void onPostExecute( String[] params )
    {
        super.onPostExecute( params );
        Logger.logInfo( "LMS_DATA_RECIEVE" );

        if ( params != null )
            listener.onResult( RESULT_SUCCESS, params );
        else
            listener.onResult( RESULT_FAILURE, null );
    }

    protected String[] streamRequest( String... params )
    {
        try {
            URL url = new URL( params[ 0 ] );
            URLConnection con = url.openConnection();
            con.setConnectTimeout( 5000 );

            if ( params.length > 1 )
            {
                con.setDoOutput(true);

                OutputStreamWriter osw = new OutputStreamWriter( con.getOutputStream() ); //output stream
                osw.write(params[ 1 ]);
                osw.flush();
                osw.close();

                Logger.logInfo( "LMS_DATA POST: >>> " + params[1] );
            }
            else
                Logger.logInfo( "LMS_DATA GET >>>: " + params[0] );

            BufferedReader br = new BufferedReader( new InputStreamReader( con.getInputStream(), "UTF-8" ) );
            String line;

            while ( ( line = br.readLine() ) != null )
                Logger.logPlayDebug( line );

            br.close();

            return params;
        } catch (Exception e) {
            return null;
        }
    }
}
