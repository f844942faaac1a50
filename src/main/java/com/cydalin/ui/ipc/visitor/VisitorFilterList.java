/*
 * Builds the grouped choices for one device's visitor message filter. buildItems looks the device
 * up by its id and, only for an MDB-category device, adds a face section and a visitor type
 * section. The face section has an "all" item, one item per cached family member, stranger,
 * unknown, then face categories. The type section has an "all" item, then the two ring types from
 * visitorTypes. Each item carries a key, "face_id" or "visitor_type", naming the condition it
 * sets, and selection is reset on the finished list.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;

import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.smessage.bean.SMessageQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.message.data.MemberCache;
import com.cydalin.ui.message.filter.FilterItem;
import com.cydalin.ui.message.filter.MessageFilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VisitorFilterList extends MessageFilter {

    private Context context;

    private String deviceId;


    private List<FamilyMemberInfo> familyMembers;

    /**
     * Visitor message types offered as "visitor_type" filter values.
     */
    public static final Integer[] visitorTypes = {3, 7};


    /**
     * Stores the application context rather than ctx itself, so ctx must not be null.
     */
    public VisitorFilterList(String departmentName, Context ctx, String deviceID) {
        super(departmentName);
        this.context = ctx.getApplicationContext();
        this.deviceId = deviceID;
    }

    @Override
    public List<FilterItem> buildItems() {
        // Headers and items share one list, so it stays raw
        List filterItems = new LinkedList<>();


        DeviceBase halDevice = DeviceCenter.getInstance().getDevice(deviceId);
        // An unknown id or any other category leaves the list empty, and that empty list still
        // goes through resetSelection and is returned.
        if (halDevice != null && halDevice.category.equals(CategoryType.MDB)) {
            //人脸识别
            filterItems.add(createHeader(getString(R.string.visitor_filter_face)));

            filterItems.add(createAllItem("face_id"));

            familyMembers = MemberCache.getInstance().getMembers();
            if (!familyMembers.isEmpty()) {
                for (FamilyMemberInfo familyMember : familyMembers) {
                    // The value is the user id as text, so user 42 gives "42", kept apart from
                    // stranger "0" and unknown "-1" below.
                    filterItems.add(createItem(MemberCache.getInstance().getDisplayName(familyMember.user_id), String.valueOf(familyMember.user_id), "face_id"));
                }
            }
            filterItems.add(createItem(getString(R.string.visitor_filter_face_stranger), "0", "face_id"));
            filterItems.add(createItem(getString(R.string.visitor_filter_face_unknown), "-1", "face_id"));

            //人脸分类
            List<FaceCategoryInfo> faceCategories = FaceRecogManager.getInstance().getCategories();
            if (faceCategories != null && !faceCategories.isEmpty()) {
                for (FaceCategoryInfo faceCategory : faceCategories) {
                    // The "fc_" prefix keeps category values apart from numeric member ids under
                    // the same "face_id" key, so category 5 becomes "fc_5", not "5".
                    filterItems.add(createItem(faceCategory.getName(), "fc_" + faceCategory.getId(), "face_id"));
                }
            }

            //消息类型
            filterItems.add(createHeader(getString(R.string.visitor_filter_type)));
            filterItems.add(createAllItem("visitor_type"));

            filterItems.addAll(getRingTypeItems());
        }

        resetSelection(filterItems);

        return filterItems;

    }

    public List<FilterItem> getRingTypeItems() {
        List<FilterItem> items = new ArrayList<>(2);

        // Values follow visitorTypes by position, so the capture item gets "3" and the message
        // item gets "7".
        items.add(createItem(getString(R.string.visitor_filter_item_ring_capture), String.valueOf(visitorTypes[0]), "visitor_type"));
        items.add(createItem(getString(R.string.visitor_filter_item_ring_msg), String.valueOf(visitorTypes[1]), "visitor_type"));

        return items;
    }

    @Override
    public void applyCondition(SMessageQueryParams params) {
    }


    private String getString(int resId) {
        // With no context, labels become empty strings instead of failing.
        return context != null ? context.getString(resId) : "";
    }
}
