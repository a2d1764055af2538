package kr.co.soldera.soldera.download2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.EncodingUtils;

/*
 @Class HttpFetcher
 
 @Return String
 @Desc URLConnection과 Stream을 이용해 동기방식으로 URL 내용을 읽어오는 클래스
 */
public class HttpFetcher 
{
    String url;
    int    readTimeout    = 10000;
    String charset        = "utf-8";
    
    public HttpFetcher( String url )
    {
        this.url = url;
    }
    
    //@HttpFetcher fetch() URL의 내용을 읽어오는 부분.
    public String fetch() throws Exception
    {
        URLConnection conn;
        
        conn = new URL(url).openConnection();
        conn.setReadTimeout(readTimeout);
        
        ((HttpURLConnection)conn).setRequestMethod( "GET" );
        
        int responsecode = ((HttpURLConnection)conn).getResponseCode();
        String responseMessage = ((HttpURLConnection)conn).getResponseMessage();

        InputStream is;
        if (responsecode < 400) {
            is = conn.getInputStream();
        } else {
            is = ((HttpURLConnection)conn).getErrorStream();
        }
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

        if (responsecode >= 400) {
            throw new Exception(res);
        }
        
        return res;
    }
}
