/*
 * Holds request parameters in separate concurrent maps by kind. toString gives a readable summary
 * with "STREAM", "FILE" and "FILES(SIZE=n)" placeholders. encode builds a URL-encoded query from
 * the plain string pairs plus the flattened object parameters only, so stream and file entries
 * never reach the query. Nested map values become keys like "a[b]", list and array items become
 * "a[0]", and set items repeat the same key.
 */
package com.http.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters that can be listed as name/value pairs and encoded as a query string.
 */
public class RequestParams implements Serializable {


    /**
     * Constructs a new {@code RequestParams} instance.
     */
    public RequestParams() {
    }

    /**
     * ConcurrentHashMap rejects null keys and values, and its iteration order is unspecified, so
     * the order of pairs follows whatever the map yields.
     */
    protected ConcurrentHashMap<String, String> stringParams = new ConcurrentHashMap<String, String>();
    protected ConcurrentHashMap<String, Object> streamParams = new ConcurrentHashMap<String, Object>();
    protected ConcurrentHashMap<String, Object> fileParams = new ConcurrentHashMap<String, Object>();
    protected ConcurrentHashMap<String, List<Object>> fileListParams = new ConcurrentHashMap<String, List<Object>>();
    protected ConcurrentHashMap<String, Object> objectParams = new ConcurrentHashMap<String, Object>();
    protected String encoding;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        for (Map.Entry<String, Object> entry : streamParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("STREAM");
        }

        for (Map.Entry<String, Object> entry : fileParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }

        for (Map.Entry<String, List<Object>> entry : fileListParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("FILES(SIZE=").append(entry.getValue().size()).append(")");
        }

        // Flattening starts from the top-level map with a null key, so child keys appear bare at
        // the first level. For example, {"user": {"name": "x"}} gives "user[name]=x".
        for(BasicNameValuePair pair : flatten(null, objectParams)) {
            if(result.length() > 0)
                result.append("&");
            result.append(pair.getName());
            result.append("=");
            result.append(pair.getValue());
        }

        return result.toString();
    }

    protected List<BasicNameValuePair> getParamList() {
        List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();

        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        // Plain string pairs come first, then the flattened object pairs.
        result.addAll(flatten(null, objectParams));
        return result;
    }

    /**
     * Recursively flattens nested maps, lists, arrays and sets into a list of
     * name/value pairs, nesting the keys as key[child].
     *
     * @param key  current parent key
     * @param obj  value to flatten
     * @return List of name value pair objects
     */
    private List<BasicNameValuePair> flatten(String key, Object obj) {
        List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();

        if (obj instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) obj;
            // Keys are copied into a list so they can be sorted without touching the map.
            List list = new ArrayList<Object>(map.keySet());
            
            // Sort comparable keys so the pairs come out in a stable order
            if (list.size() > 0 && list.get(0) instanceof Comparable<?>) {
                Collections.sort(list);
            }

            for (Object nestedKey : list) {
                // Entries with non-String keys are dropped, and so are entries with null values
                // (checked just below).
                if (nestedKey instanceof String) {
                    Object nestedValue = map.get(nestedKey);
                    if (nestedValue != null) {
                        result.addAll(flatten(
                                (key == null ? (String) nestedKey : String.format(Locale.US, "%s[%s]", key, nestedKey)),
                                nestedValue));
                    }
                }
            }
        } else if(obj instanceof List<?>) {
            List<?> nestedList = (List<?>) obj ;
            int listSize = nestedList.size();
            for (int i = 0; i < listSize; i++) {
                // List items are keyed by position. For example, "ids" → [4, 7] gives "ids[0]=4"
                // and "ids[1]=7".
                result.addAll(flatten(String.format(Locale.US, "%s[%d]", key, i),nestedList.get(i)));
            }
        } else if(obj instanceof Object[]) {
            Object[] nestedObjArray = (Object[]) obj;
            for(int i = 0; i < nestedObjArray.length;i++) {
                result.addAll(flatten(String.format(Locale.US, "%s[%d]", key, i), nestedObjArray[i]));
            }
        } else if(obj instanceof Set<?>) {
            Set<?> nestedSet = (Set<?>) obj;
            for(Object nestedObj : nestedSet) {
                // Set elements reuse the parent key, so "tag" → {a, b} gives "tag=a" and "tag=b"
                // in the set's iteration order.
                result.addAll(flatten(key, nestedObj));
            }
        } else {
            // Leaf values use toString. Lists, arrays and sets must not contain null, because a
            // null leaf reaches this call and throws NullPointerException.
            result.add(new BasicNameValuePair(key, obj.toString()));
        }

        return result;
    }

    protected String encode() {
        // URLEncodedUtils joins the pairs with "&" and percent-encodes names and values in the
        // given charset.
        return URLEncodedUtils.format(getParamList(), encoding);
    }
}
