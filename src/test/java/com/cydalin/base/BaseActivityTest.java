package com.cydalin.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Every screen sets itself up in one order and drives its presenter's life with its own. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    static final List<String> steps = new ArrayList<>();

    public static class Screen extends BaseActivity {
        private BasePresenter presenter;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView() {
            steps.add("initView");
        }

        @Override
        public void initListener() {
            steps.add("initListener");
            presenter = new BasePresenter(this) {
                @Override
                public void attachHost(BaseActivity activity) {
                    steps.add("attach");
                }

                @Override
                public void init() {
                    steps.add("init");
                }

                @Override
                public void onResume() {
                    steps.add("resume");
                }

                @Override
                public void onDestroy() {
                    steps.add("destroy");
                }

                @Override
                public void release() {
                    steps.add("release");
                }
            };
        }

        @Override
        protected void initData() {
            steps.add("initData");
        }

        @Override
        public BasePresenter getPresenter() {
            return presenter;
        }
    }

    @Test
    public void screenIsSetUpInOrderAndItsPresenterFollowsIt() {
        steps.clear();
        Robolectric.buildActivity(Screen.class).setup().pause().stop().destroy();
        assertEquals("[initView, initListener, attach, initData, init, resume, destroy, release]", steps.toString());
    }
}
