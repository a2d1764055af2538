package kr.co.soldera.soldera.download2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import kr.co.soldera.soldera.util.Logger;

public class HttpsRequestTask extends HttpRequestTask {

    public final static HostnameVerifier hostnameVerifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {

            if (hostname.equalsIgnoreCase("www.service.example") ||
                    hostname.equalsIgnoreCase("api.service.example"))
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

            return false;
        }
    };

    public HttpsRequestTask(ResultListener listener, boolean useStream) {
        super(listener, useStream);
    }

    @Override
    protected String[] doInBackground( String... params )
    {
        Logger.logInfo( "RumRequest LMS_DATA_SEND" );
        return streamRequest( params );
    }

    @Override
    protected String[] streamRequest( String... params )
    {
        try {
            Logger.logInfo( "RumRequest sendLMSRequestStream" );
            URL url = new URL( params[ 0 ] );
            HttpsURLConnection con = (HttpsURLConnection)url.openConnection();

            con.setHostnameVerifier(hostnameVerifier);
            con.setConnectTimeout( 5000 );
            con.addRequestProperty( "Content-Type", "application/vnd.kafka.json.v1+json" );

            if ( params.length > 1 )
            {
                con.setDoOutput(true);

                OutputStreamWriter osw = new OutputStreamWriter( con.getOutputStream() ); //output stream
                osw.write(params[ 1 ]);
                osw.flush();
                osw.close();

                Logger.logInfo( "RumRequest LMS_DATA POST: >>> " + params[1] );
            }
            else
                Logger.logInfo( "RumRequest LMS_DATA GET >>>: " + params[0] );

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                Logger.logInfo("http response code is " + con.getResponseCode());
                return null;
            }

            BufferedReader br = new BufferedReader( new InputStreamReader( con.getInputStream(), "UTF-8" ) );
            String line;

            while ( ( line = br.readLine() ) != null )
                Logger.logPlayDebug( line );

            br.close();

            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
