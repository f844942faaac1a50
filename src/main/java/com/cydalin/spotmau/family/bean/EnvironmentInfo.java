/*
 * Groups three nested holders for a home's location, air readings and weather, each a plain field
 * bag whose toString prints a short summary. The holders are inner (non-static) classes, so
 * creating one by hand needs an enclosing EnvironmentInfo instance, as in env.new WeatherInfo().
 * FamilyWeatherRes carries an instance of this class as its result.
 */
package com.cydalin.spotmau.family.bean;

import java.util.List;

public class EnvironmentInfo {
    public LocationInfo location;
    public AqiInfo aqi;
    public WeatherInfo weather;

    public class WeatherInfo{
        public String temp;
        public String temp1;
        public String temp2;
        public String weather;
        public String img;
        public String img1;
        public String img2;
        public String ptime;
        /**
         * index is typed List<Object>, so its elements keep whatever runtime type the filler
         * supplies and print through their own toString.
         */
        public List<Object> index;
        public String fx;
        public String cityid;

        @Override
        public String toString() {
            // Prints temp, the two extra temps, weather, img, ptime and index; img1, img2, fx and
            // cityid are left out of the text.
            final StringBuilder sb = new StringBuilder("Weather{");
            sb.append("temp='").append(temp).append('\'');
            sb.append(", temp1='").append(temp1).append('\'');
            sb.append(", temp2='").append(temp2).append('\'');
            sb.append(", weather='").append(weather).append('\'');
            sb.append(", img='").append(img).append('\'');
            sb.append(", ptime='").append(ptime).append('\'');
            sb.append(", index=").append(index);
            sb.append('}');
            return sb.toString();
        }

    }

    public class LocationInfo {
        public String province;
        public String city;
        public String district;
        public String formatted_address;
        /**
         * The coordinates are primitive doubles that default to 0.0 when never set, so a 0 value
         * cannot be told apart from an absent one.
         */
        public double lng;
        public double lat;
        public String business;
        public String street_number;
        public String street;

        @Override
        public String toString() {
            // Only province, city and district appear in the text; the address, coordinate and
            // street fields are omitted.
            final StringBuilder sb = new StringBuilder("Location{");
            sb.append("province='").append(province).append('\'');
            sb.append(", city='").append(city).append('\'');
            sb.append(", district='").append(district).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public class AqiInfo {
        public String quality;
        public String primary_pollutant;
        public String area;
        public String time_point;
        public int aqi;
        public int pm25;
        public int pm10;
        public float co;
        public int o3_8h;
        public int no2;
        public int so2;
        public int pm25_24h;
        public int pm10_24h;
        public float co_24h;
        public int o3_24h;
        public int o3_8h_24h;
        public int no2_24h;
        public int so2_24h;

        @Override
        public String toString() {
            // Prints only the aqi int; every other reading is left out, so logs will not show the
            // remaining values.
            final StringBuilder sb = new StringBuilder("Aqi{");
            sb.append("aqi=").append(aqi);
            sb.append('}');
            return sb.toString();
        }
    }

}
