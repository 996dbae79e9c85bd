/*
 * Downloads a page with Jsoup and collects the selectors from a fixed list that match nothing on
 * it. It then requests each image source and adds SeoType.ImgValid when fewer answer 200 than
 * images exist. getSEOResult runs both tests on threads it joins one at a time, so it blocks its
 * caller and calls the listener on that same thread. The document, result list and image counters
 * live on the instance, so a second call appends to the first call's results.
 */
package cn.lansarix.app.Accessor;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Checks a page for missing SEO tags and unreachable image sources.
 */
public class SEOAccessor {
    private String url;
    /**
     * Fetched once by whichever test first finds it null; a failed fetch leaves it null, so the
     * next lookup tries again.
     */
    private Document document;
    private ArrayList<String> resultArray;
    private int score = 0;
    private int totleImageCount = 0;
    private int validImageCount = 0;

    public SEOAccessor(String url) {
        this.url = url;
        this.resultArray = new ArrayList<>();
    }

    public void getSEOResult(final OnSEOFinishListener callback) {
        Thread setTagThread = new Thread() {
            @Override
            public void run() {
                startElementTest();
            }
        };
        setTagThread.start();

        try {
            // Joining before the image thread starts keeps the two tests from fetching the page at
            // the same time, and gives the image test the document the first test loaded.
            setTagThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();

        }

        Thread setImgThread = new Thread() {
            @Override
            public void run() {
                startImageSrcValidTest();
            }
        };
        setImgThread.start();

        try {
            setImgThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();

        }

        // If the page never loads, both counts stay 0 and ImgValid is not added, even though all
        // twelve selectors were reported missing. With 5 images of which 4 answer 200, 4 < 5 adds
        // it.
        if (validImageCount < totleImageCount) {
            resultArray.add(SeoType.ImgValid);
        }

        callback.onSEOFinish(resultArray);
    }

    public void startElementTest() {

        String[] allElements = {
                SeoType.MetaNameDescription,
                SeoType.MetaItempropName,
                SeoType.MetaItempropDescription,
                SeoType.MetaItempropImage,
                SeoType.MetaNameTwitterTitle,
                SeoType.MetaNameTwitterDescription,
                SeoType.MetaNameTwitterImage,
                SeoType.MetaPropertyTitle,
                SeoType.MetaPropertyType,
                SeoType.MetaPropertyImage,
                SeoType.MetaPropertyDescription,
                SeoType.ImgTitle
        };

        for (String type : allElements) {
            if (!isElementExist(type)) {
                resultArray.add(type);
                //Missing ones
                Log.i("SeoPassElement", String.valueOf(resultArray));
            }
        }
    }

    private Boolean isElementExist(String seoType) {
        Boolean result = false;

        if (document == null) {
            try {
                // A fetch that fails or passes its 500 ms timeout is logged, and the selector
                // counts as missing.
                document = Jsoup.connect(this.url).timeout(500).get();
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }
        Elements elements = document.select(seoType);
        Log.i("elements", String.valueOf(elements.size()));
        if (elements.size() > 0) {
            result = true;
        }

        return result;
    }

    private void startImageSrcValidTest() {
        if (document == null) {
            try {
                document = Jsoup.connect(url).timeout(500).get();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        Elements images = document.select("img[src]");
        ArrayList<String> urlAry = new ArrayList<>();
        // absUrl resolves relative sources against the page address. A source it cannot resolve
        // gives no usable URL, so new URL throws MalformedURLException, an IOException, and the
        // image is logged and not counted.
        totleImageCount = images.size();
        for (Element element : images) {
            urlAry.add(element.absUrl("src"));
            try {
                Boolean result = isImageExist(element.absUrl("src"));
                if (result) {
                    validImageCount = validImageCount + 1;
                }
            } catch (IOException e) {
                Log.i("Error", e.getLocalizedMessage());
            }
        }
        Log.i("ImageSrc", String.valueOf(urlAry));
    }

    /**
     * Only a 200 counts; any other code, such as 404, means invalid. The connect attempt is cut
     * off after 150 ms.
     */
    private Boolean isImageExist(String urlString) throws IOException {
        final URL url = new URL(urlString);
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        huc.setRequestMethod("GET");
        huc.setConnectTimeout(150);
        huc.connect();
        int code = huc.getResponseCode();
        System.out.println(code);
        return code == 200;
    }

    public interface OnSEOFinishListener {
        public void onSEOFinish(ArrayList<String> errTag);
    }

}
