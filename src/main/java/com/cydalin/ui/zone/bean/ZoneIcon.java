/*
 * Maps zone icon codes to a pair of drawables, one large and one small, for each zone type. Both
 * lookups compare the code with the constant's ordinal and fall back to HOME, so the declaration
 * order of the constants is itself the code mapping.
 */
package com.cydalin.ui.zone.bean;

import android.text.TextUtils;

import com.cydalin.spotmau.R;

public enum ZoneIcon {

    /**
     * Codes follow declaration order: HOME is 0, DOOR 1, SOFA 2, and so on up to LUOJIQUYU at 25.
     * Inserting or reordering constants changes which icon every stored code selects.
     */
    HOME("home", R.drawable.zone_icon_home, R.drawable.zone_icon_home_s),
    DOOR("door", R.drawable.zone_icon_door, R.drawable.zone_icon_door_s),
    SOFA("sofa", R.drawable.zone_icon_sofa, R.drawable.zone_icon_sofa_s),
    BEDROOM("bedroom", R.drawable.zone_icon_bedroom, R.drawable.zone_icon_bedroom_s),
    BOOKROOM("bookroom", R.drawable.zone_icon_bookroom, R.drawable.zone_icon_bookroom_s),
    BATHROOM("bathroom", R.drawable.zone_icon_bathroom, R.drawable.zone_icon_bathroom_s),
    KITCHEN("kitchen", R.drawable.zone_icon_kitchen, R.drawable.zone_icon_kitchen_s),
    RESTAURANT("restaurant", R.drawable.zone_icon_restaurant, R.drawable.zone_icon_restaurant_s),
    BALCONY("balcony", R.drawable.zone_icon_balcony, R.drawable.zone_icon_balcony_s),
    BABYROOM("babyroom", R.drawable.zone_icon_babyroom, R.drawable.zone_icon_babyroom_s),
    BATH("bath", R.drawable.zone_icon_bath, R.drawable.zone_icon_bath_s),
    GENKAN("genkan", R.drawable.zone_icon_genkan, R.drawable.zone_icon_genkan_s),
    COATROOM("coatroom", R.drawable.zone_icon_coatroom, R.drawable.zone_icon_coatroom_s),
    STORAGE("storage", R.drawable.zone_icon_storage, R.drawable.zone_icon_storage_s),
    FITTINGROOM("fittingroom", R.drawable.zone_icon_fittingroom, R.drawable.zone_icon_fittingroom_s),
    ENTERTAINMENT("entertainment", R.drawable.zone_icon_entertainment, R.drawable.zone_icon_entertainment_s),
    ACTIVITYROOM("activityroom", R.drawable.zone_icon_activityroom, R.drawable.zone_icon_activityroom_s),
    ROOM("room", R.drawable.zone_icon_room, R.drawable.zone_icon_room_s),
    GARAGE("garage", R.drawable.zone_icon_garage, R.drawable.zone_icon_garage_s),
    BASEMENT("basement", R.drawable.zone_icon_basement, R.drawable.zone_icon_basement_s),
    SWIMMINGPOOL("swimmingpool", R.drawable.zone_icon_swimmingpool, R.drawable.zone_icon_swimmingpool_s),
    ELEVATOR("elevator", R.drawable.zone_icon_elevator, R.drawable.zone_icon_elevator_s),
    SECOND_FLOOR("second floor", R.drawable.zone_icon_second_floor, R.drawable.zone_icon_second_floor_s),
    GARDEN("garden", R.drawable.zone_icon_garden, R.drawable.zone_icon_garden_s),
    PATIO("patio", R.drawable.zone_icon_patio, R.drawable.zone_icon_patio_s),
    LUOJIQUYU("luojiquyu", R.drawable.zone_icon_luojiquyu, R.drawable.zone_icon_luojiquyu_s);

    /**
     * Not used by either lookup; only getName returns it.
     */
    private final String name;

    private final int bigDay;

    private final int smallDayN;

    /**
     * bigDay is returned by getBig and smallDayN by getSmall; each constant passes its plain
     * drawable first and its _s drawable second.
     */
    private ZoneIcon(String name, int bigDay, int smallDayN) {
        this.name = name;
        this.bigDay = bigDay;
        this.smallDayN = smallDayN;
    }

    /**
     * Linear scan over the ordinals: 2 gives SOFA, while a negative code or any code of 26 or more
     * gives HOME.
     */
    public static ZoneIcon getZoneIcon(int code) {
        ZoneIcon[] zis = ZoneIcon.values();
        for (ZoneIcon zi : zis) {
            if (zi.ordinal() == code) {
                return zi;
            }
        }
        return HOME;
    }

    /**
     * Null, empty or non-numeric text becomes 0 and so HOME. For example, "3" gives BEDROOM, "abc"
     * and " 3" give HOME, and "30" parses but matches no ordinal, so it also gives HOME.
     */
    public static ZoneIcon getZoneIcon(String code) {
        int c = 0;
        if (!TextUtils.isEmpty(code)) {
            try {
                c = Integer.valueOf(code);
            } catch (Exception e) {
                c = 0;
            }
        }
        ZoneIcon[] zis = ZoneIcon.values();
        for (ZoneIcon zi : zis) {
            if (zi.ordinal() == c) {
                return zi;
            }
        }
        return HOME;
    }

    public String getName() {
        return name;
    }

    public int getBig() {
        return bigDay;
    }

    public int getSmall() {
        return smallDayN;
    }

}
