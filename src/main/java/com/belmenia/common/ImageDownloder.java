/*
 * Supplies one process-wide Volley request queue and ImageLoader for fetching images over HTTPS.
 * The constructor builds the queue on hurlStack, whose connections get an SSL socket factory that
 * trusts only the certificate bundled as a raw resource, together with the platform's default
 * hostname check. Loaded bitmaps go to an in-memory LRU cache keyed by URL. getInstance must come
 * first, because it stores the static context that getSSLSocketFactory and getRequestQueue read
 * later.
 */
package com.belmenia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.belmenia.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ImageDownloder
{
    private static ImageDownloder imageDownloder;
    private static Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private ImageDownloder(Context context)
    {
        // The context is kept in a static field so later certificate loading and disk-cache setup
        // can reach resources and the cache directory.
        ImageDownloder.context=context;
        // hurlStack is an instance field initializer, and those run before the constructor body,
        // so it is already set when it is passed here.
        requestQueue=Volley.newRequestQueue(context,hurlStack);
        imageLoader=new ImageLoader(requestQueue, new ImageLoader.ImageCache()
        {
            // sizeOf is not overridden, so each bitmap counts as 1 and the cache holds at most 20;
            // adding a 21st evicts the least recently used URL.
            private final LruCache<String,Bitmap> cache=new LruCache<String,Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url)
            {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap)
            {
                cache.put(url,bitmap);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context from the
     * first call is kept and any later context is ignored.
     */
    public static synchronized ImageDownloder getInstance(Context context)
    {
        if(imageDownloder==null)
            imageDownloder=new ImageDownloder(context);

        return imageDownloder;
    }

    public RequestQueue getRequestQueue()
    {
        // When no queue exists, builds one with a 10 MB disk cache (10*1024*1024 = 10,485,760
        // bytes) and a plain HurlStack. start() is required because a hand-built RequestQueue
        // processes nothing until it is started.
        if(requestQueue==null)
        {
            DiskBasedCache cache=new DiskBasedCache(context.getCacheDir(),10*1024*1024);
            BasicNetwork network=new BasicNetwork(new HurlStack());
            requestQueue=new RequestQueue(cache,network);
            requestQueue.start();
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    HurlStack hurlStack=new HurlStack()
    {
        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException
        {
            // Only https URLs work here: a plain http URL gives a connection that is not an
            // HttpsURLConnection, and this cast throws ClassCastException.
            HttpsURLConnection httpsURLConnection=(HttpsURLConnection)super.createConnection(url);

            // If loading the bundled certificate fails, the error is only printed and the
            // connection keeps the platform's default socket factory and hostname verifier.
            try
            {
                httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return httpsURLConnection;
        }
    };

    /**
     * Runs once per connection, so the raw certificate is read again and a new SSLContext is built
     * for every request.
     */
    private SSLSocketFactory getSSLSocketFactory()
            throws CertificateException,KeyStoreException,IOException,NoSuchAlgorithmException,KeyManagementException
    {
        CertificateFactory certificateFactory=CertificateFactory.getInstance("X.509");
        InputStream caInput=context.getResources().openRawResource(R.raw.random);
        Certificate ca=certificateFactory.generateCertificate(caInput);
        caInput.close();

        // The BKS keystore type is provided on Android; load(null, null) creates an empty store,
        // so the bundled certificate is its only trusted entry.
        KeyStore keyStore=KeyStore.getInstance("BKS");
        keyStore.load(null,null);
        keyStore.setCertificateEntry("ca",ca);

        TrustManagerFactory trustManagerFactory=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        TrustManager[] wrappedTrustManagers=getWrappedTrustManagers(trustManagerFactory.getTrustManagers());

        SSLContext sslContext=SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom makes
        // the platform use its default source.
        sslContext.init(null,wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers)
    {
        // Takes only the first manager from the factory and casts it; a manager that is not X509
        // would throw ClassCastException here.
        final X509TrustManager originallTrustManager=(X509TrustManager)trustManagers[0];

        return new TrustManager[]{
                new X509TrustManager()
                {
                    @Override
                    public X509Certificate[] getAcceptedIssuers()
                    {
                        return originallTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
                    {
                        try
                        {
                            // checkValidity throws only subclasses of CertificateException for an
                            // expired or not-yet-valid leaf, so the catch below logs them and then
                            // rethrows them.
                            if(certs!=null && certs.length>0)
                                certs[0].checkValidity();
                            // The chain must also be trusted by the bundled certificate
                            originallTrustManager.checkClientTrusted(certs,authType);
                        }
                        catch (CertificateException e)
                        {
                            Log.w("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
                    {
                        try
                        {
                            // Only the first certificate in the chain, the server's own, has its
                            // date range checked; issuers are left to the wrapped manager.
                            if(certs!=null && certs.length>0)
                                certs[0].checkValidity();
                            // The chain must also be trusted by the bundled certificate
                            originallTrustManager.checkServerTrusted(certs,authType);
                        }
                        catch (CertificateException e)
                        {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }
                }
        };
    }



    private HostnameVerifier getHostnameVerifier()
    {
        return new HostnameVerifier()
        {
            @Override
            public boolean verify(String s, SSLSession sslSession)
            {
                // Delegates to the platform's default verifier, so the host name must match the
                // name in the certificate.
                HostnameVerifier hv= HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(s,sslSession);
            }
        };
    }
}
