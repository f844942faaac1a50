package com.cydalin.ui.entrance.presenter;

import android.text.TextUtils;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.EnvironmentInfo;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.settings.utils.WeatherPrefs;

/**
 * Fetches home environment info and caches the city, district, temperature, weather text, icon and
 * fetch time in WeatherPrefs. Any failed or incomplete result clears the cache and resets the time
 * to 0. attach must run first, and its cast requires a MainActivity.
 */
public class WeatherPresenter extends BasePresenter {
    public static final String TAG = "a";
    private MainActivity activity;

    public WeatherPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void attach(BaseActivity activity) {
        this.activity = (MainActivity) activity;
    }

    public void loadWeather() {
        // The null first argument and the three true flags are passed through to the family
        // service as they are.
        FamilyServiceHolder.getService().getHomeEnvInfo(null, true, true, true, new ResultCallback() {
            @Override
            public void onResultCallback(int code, Object data) {
                onWeatherResult(code, (EnvironmentInfo) data);
            }

            public void onWeatherResult(int code, EnvironmentInfo data) {
                // Saving needs code 200, data, a location and a non-empty city. Anything else,
                // such as a 200 with no city, clears the cache.
                if (code == 200 && data != null && data.location != null && !TextUtils.isEmpty(data.location.city)) {
                    saveWeather(data);
                } else {
                    //异常或者失败
                    saveWeather((EnvironmentInfo) null);
                }
            }
        });
    }

    private void saveWeather(EnvironmentInfo data) {
        if (data == null) {
            // The time is reset together with the clear, so the cache holds no fetch time.
            WeatherPrefs.setTime(0L);
            WeatherPrefs.clear();
        } else {
            WeatherPrefs.setCity(data.location.city);
            WeatherPrefs.setZone(data.location.district);
            WeatherPrefs.setCurrentTemp(data.weather.temp);
            WeatherPrefs.setWeather(data.weather.weather);
            WeatherPrefs.setIcon(data.weather.img);
            // The time is written last, with the current time in milliseconds.
            WeatherPrefs.setTime(System.currentTimeMillis());
        }
    }

    @Override
    public void initHandler() {

    }

}
