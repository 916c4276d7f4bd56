// Stand-in for the places behind AMap's search servers (POI search, input tips), which cannot be reached here: a
// small list of places in Beijing kept in places.json beside this class (read from the class path), and the answer
// of the input-tips web service (http://restapi.amap.com/v3/assistant/inputtips) computed from it. The backend
// stand-in serves that URL by calling inputTipsJson.
package com.amap.api.services.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public final class Places {

    /** One place of the list. */
    public static final class Place {
        public String id;
        public String name;
        public String address;
        /** City and district, e.g. "北京市朝阳区". */
        public String district;
        public String adcode;
        public String city;
        public String cityCode;
        public String type;
        public double lat;
        public double lng;

        /** A city given as a name ("北京", "北京市") or a city code ("010"); empty means any city. */
        public boolean isInCity(String cityOrCode) {
            return cityOrCode == null || cityOrCode.isEmpty() || cityOrCode.equals(cityCode)
                    || cityOrCode.startsWith(city) || city.startsWith(cityOrCode);
        }

        /** The keyword found in the name, ignoring case; an empty keyword matches every place. */
        public boolean nameMatches(String keyword) {
            return keyword == null
                    || name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            try (Reader reader = new InputStreamReader(Places.class.getResourceAsStream("places.json"),
                    StandardCharsets.UTF_8)) {
                places = new Gson().fromJson(reader, new TypeToken<List<Place>>() {
                }.getType());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return places;
    }

    /**
     * The input-tips answer for the keywords in the city, in AMap's web format: status "1", info "OK", count,
     * and tips with id, name, district, adcode, address and location ("lng,lat").
     */
    public static String inputTipsJson(String keywords, String city) {
        JsonArray tips = new JsonArray();
        for (Place place : all()) {
            if (place.isInCity(city) && place.nameMatches(keywords)) {
                JsonObject tip = new JsonObject();
                tip.addProperty("id", place.id);
                tip.addProperty("name", place.name);
                tip.addProperty("district", place.district);
                tip.addProperty("adcode", place.adcode);
                tip.addProperty("location", String.format(Locale.US, "%.6f,%.6f", place.lng, place.lat));
                tip.addProperty("address", place.address);
                tips.add(tip);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("info", "OK");
        answer.addProperty("count", String.valueOf(tips.size()));
        answer.add("tips", tips);
        return answer.toString();
    }
}
