package com.cydalin.business.feedback;

import static org.junit.Assert.assertEquals;

import com.cydalin.business.feedback.controller.FeedbackController;
import com.cydalin.business.feedback.model.FeedbackMessage;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.UserModule;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.UserTokenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The support chat's last line on the message list (job O2), read from the replies kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSummaryTest {
    private final FeedbackService service = new FeedbackServiceImpl();
    private String feedbackId;
    private int nextId = 1;

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), 1, new AppBuildInfo());
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication(), new UserTokenHelper(),
                AppContext.getInstance().getAppConfig());
        ComponentHub.register(UserSession.class, new UserModule());
        feedbackId = MediaUtils.getEncodedUserId();
    }

    private void reply(String contentType, String content) {
        int id = nextId++;
        FeedbackController.insertReply(new FeedbackMessage(null, feedbackId, id, contentType, content,
                "reply", "2026-01-0" + id + "T10:00:00+08:00", "support", null, 1, id));
    }

    @Test
    public void summaryFollowsTheLatestReplyAndRepliesAreUpdatedByMessageId() {
        assertEquals("您好，客服小秘书为您服务！", service.getLastMessageSummary());
        assertEquals(0, service.getLastMessageTime());

        reply("text", "Try linkapp://links.example?name=this page&go=url&url=x&end=linkapp\\nthanks");
        assertEquals("Try this page\nthanks", service.getLastMessageSummary());
        reply("image", "https://s.test/a.jpg");
        assertEquals("[图片]", service.getLastMessageSummary());
        reply("video", "{}");
        assertEquals("[视频]", service.getLastMessageSummary());
        reply("score_req", "");
        assertEquals("请对我们的服务进行评价", service.getLastMessageSummary());
        reply("score_req", "5");
        assertEquals("[服务评价] 已评分！", service.getLastMessageSummary());
        reply("log", "x");
        assertEquals("您好，客服小秘书为您服务！", service.getLastMessageSummary());

        // A reply already stored as sent (same message id) is updated, a new one is added.
        FeedbackMessage edited = new FeedbackMessage(null, feedbackId, 1, "text", "edited", "reply",
                "2026-01-01T10:00:00+08:00", "support", null, 1, 20);
        FeedbackMessage added = new FeedbackMessage(null, feedbackId, 9, "text", "latest", "reply",
                "2026-01-09T10:00:00+08:00", "support", null, 1, 21);
        FeedbackController.updateOrInsert(java.util.Arrays.asList(edited, added));
        assertEquals(7, FeedbackController.countReplies(feedbackId));
        assertEquals("edited", FeedbackController.getReplies(feedbackId).get(0).content);
        assertEquals("latest", service.getLastMessageSummary());
    }
}
