/*
 * Shows face categories as a grid of titled icons in a RecyclerView and routes taps on them.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder, and each bound
 * row reads its position when tapped and passes it to onItemClick. A category whose name equals
 * the select-picture string asks for storage write permission, or opens the system image picker if
 * it is already granted. Any other category starts MdbStrangeFaceActivity with that category's id
 * and name. The permission answer and the picked image both return to the hosting activity.
 */
package com.cydalin.ui.mdb.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.mdb.activity.MdbStrangeFaceActivity;

import java.util.List;

/**
 * 人脸分类列表适配器
 *
 */
public class FaceCategoryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept as given, not copied, so its size drives getItemCount and every
     * position must stay a valid index into it.
     */
    private List<FaceCategoryInfo> categories;
    private LayoutInflater inflater;
    /**
     * Held as an Activity rather than a Context because requestPermissions and
     * startActivityForResult need one.
     */
    private Activity activity;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns a FaceCategoryHolder.
        FaceCategoryHolder faceCategoryHolder = (FaceCategoryHolder) holder;
        bindHolder(faceCategoryHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FaceCategoryHolder faceCategoryHolder = createHolder(parent, viewType);
        return faceCategoryHolder;
    }

    class FaceCategoryHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public FaceCategoryHolder(View itemView) {
            super(itemView);
            //初始化控件
            title = (TextView) itemView.findViewById(R.id.tv_item);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
        }

    }

    public FaceCategoryAdapter(Activity activity, List<FaceCategoryInfo> categories) {
        this.inflater = LayoutInflater.from(activity);
        this.categories = categories;
        this.activity = activity;
    }

    public FaceCategoryHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to the
        // parent.
        return new FaceCategoryHolder(inflater.inflate(R.layout.face_category_item_grid, parent, false));
    }

    public void bindHolder(final FaceCategoryHolder holder, final int position) {
        FaceCategoryInfo info = categories.get(position);
        holder.title.setText(info.getName());
        // The same default image is used as placeholder, fallback and error image, so a recycled
        // cell is never left showing another category's icon.
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.image_default)
                .fallback(R.drawable.image_default)
                .error(R.drawable.image_default).build();
        ImageLoader.showWithOptions(activity, info.getIcon(), holder.icon,options);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so the tap
                // maps to the row's current place in the layout.
                int id = holder.getLayoutPosition();
                onItemClick(id);
            }
        });
    }

    /**
     * 判断类型：选择图片时申请权限并打开相册，
     * 否则跳转到该分类的陌生人页面
     *
     * @param id 条目位置
     */
    private void onItemClick(int id) {
        int categoryId = categories.get(id).getId();// 分类Id
        String categoryName = categories.get(id).getName();//分类名称
        // 添加陌生人
        if (activity.getString(R.string.facerecog_msg_select_pic).equals(categoryName)) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // On this path the picker is not opened. The user's answer reaches the activity
                // with request code 1.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                openImagePicker();
            }
            return;
        }
        // Passes the category id and name under these two extra keys.
        Intent intent = new Intent(activity, MdbStrangeFaceActivity.class);
        intent.putExtra("face_category_id",categoryId);
        intent.putExtra("face_category_name",categoryName);
        activity.startActivity(intent);

    }

    /**
     * 打开系统相册
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chosen image comes back to the activity's onActivityResult under request code 2.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
