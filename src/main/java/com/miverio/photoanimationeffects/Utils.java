/*
 * Keeps mutable public static values for the rest of the app and offers two helpers: one formats a
 * duration in milliseconds as a clock string, and the other fetches an XML list of effects over
 * Volley. To fetch, create an instance, call setListener, then call xmlParsingUsingVolley, which
 * queues a GET request. Its response handler turns every effect element into an Effect and passes
 * the new list to onSuccess. Parse exceptions, timeouts and lost connections go to onFailed
 * instead.
 */
package com.miverio.photoanimationeffects;

import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miverio.photoanimationeffects.connection.App;
import com.miverio.photoanimationeffects.connection.Effect;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utils {

    public static ArrayList<App> update_Apps = new ArrayList<App>();
    public static boolean effects_clicked;
    public static ArrayList<Effect> effects = new ArrayList<Effect>();
    /**
     * Tag attached to the effect-list request when xmlParsingUsingVolley adds it to the shared
     * queue.
     */
    private final String appListReqTag = "AppList";
    public static String image_path;
    public static String app_path;
    public static File file_path;
    public static int selectpos;
    public static String[] images;
    public static int position;
    public static String savepath;
    public static String effect_path;
    public static ArrayList<String> mobile_AppInstalled = new ArrayList<String>();
    public static Boolean splashbool = false;
    static ArrayList<String> pendingNames = new ArrayList<String>();
    /**
     * Index-aligned with positionNames, so each index pairs a number with its word: index 0 gives
     * 4 and "four". Both arrays have nine entries.
     */
    public static Integer[] positionValues = {4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static String[] positionNames = {"four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve"};
    public static ArrayList<Boolean> checkStatus = new ArrayList<Boolean>();
    /**
     * May stay null, so every callback site checks it first. It must be set before the response
     * arrives, or the result is dropped.
     */
    private CompleteListener listener;

    /**
     * Returns the text of the first descendant tagged sNode, found at any depth, by taking that
     * element's first child node. A missing tag or an empty element makes item(0) return null, so
     * the chain throws a NullPointerException that the parse loop's catch turns into onFailed.
     */
    private static String getNode(String sNode, Element elmMetaData) {
        return elmMetaData
                .getElementsByTagName(sNode).item(0).getChildNodes()
                .item(0).getNodeValue();
    }

    /**
     * Builds "h:m:ss", leaving out hours when they are zero and padding only the seconds. For
     * example, 3725000 ms gives 1 hour, the remaining 125000 gives 2 minutes and the last 5000
     * gives 5 seconds, so the result is "1:2:05"; 65000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        // Takes the part below one hour before dividing, so minutes stay in the range 0 to 59.
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        // return timer string
        return finalTimerString;
    }

    public void setListener(CompleteListener listener) {
        this.listener = listener;
    }

    public void xmlParsingUsingVolley(String xml_Url) {

        StringRequest effectListRequest = new StringRequest(Request.Method.GET,
                xml_Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response triggers neither callback.
                if (response != null) {

                    Log.e("response...", "  " + response);

                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory
                                .newInstance();
                        // Refuse DOCTYPE declarations so no external entities are resolved
                        try {
                            // The inner catch lets a parser that lacks this feature carry on, with
                            // the entity setting below still applied.
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(
                                response));
                        Document doc = db.parse(is);

                        // Every effect needs name, fitvalue, mainthumb, minithumb and path
                        // children. One incomplete effect aborts the parse, and onFailed is called
                        // instead of onSuccess.
                        NodeList nodes = doc.getElementsByTagName("effect");

                        Log.e("nodes....", "  " + nodes.getLength());

                        // A fresh list is built for each response. The static effects field is not
                        // filled here; only its size is logged below.
                        ArrayList<Effect> list = new ArrayList<>();

                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element element = (Element) nodes.item(i);
                            Effect effect = new Effect();
                            effect.setName(getNode("name", element));
                            effect.setFitValue(getNode("fitvalue", element));
                            effect.setMainThumb(getNode("mainthumb", element));
                            effect.setMiniThumb(getNode("minithumb", element));
                            effect.setZip(getNode("path", element));
                            Log.e("effects", " " + effect);
                            list.add(effect);

                        }

                        // Reached only after every effect element has parsed. A document with no
                        // effect elements still reports an empty list.
                        if(listener != null){
                            listener.onSuccess(list);
                        }

                        Log.e("size...", " " + list.size() + "  " + effects.size());

                    } catch (Exception e) {
                        e.printStackTrace();
                        if(listener != null){
                            listener.onFailed(e.toString());
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts and missing connections reach onFailed; any other VolleyError ends
                // the request with no callback.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if(listener != null){
                        listener.onFailed("timed out");
                    }
                }

            }

        });
        MyApplication.getInstance().addToRequestQueue(effectListRequest,
                appListReqTag);

    }

    /**
     * onFailed receives either the exception's toString or "timed out". onSuccess receives the
     * effects in document order.
     */
    public interface CompleteListener {
        void onFailed(String message);

        void onSuccess(ArrayList<Effect> list);
    }


}
