package com.cydalin.ui.asr.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydalin.asr.semantic.SemanticResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.asr.bean.AsrResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job N1: the assistant's answers are shown as spoken text, as a choice among same-named devices, or as a scene offer. */
@RunWith(RobolectricTestRunner.class)
public class DialogueAdapterTest {

    private static AsrResponse response(int speaker, String tts) {
        AsrResponse response = new AsrResponse();
        response.speaker_type = speaker;
        response.tts = tts;
        return response;
    }

    @Test
    public void eachAnswerGetsItsOwnRowAndAChoiceNamesHowManyMatch() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        DialogueAdapter adapter = new DialogueAdapter(list, null);

        SemanticResult result = new SemanticResult();
        AsrResponse choice = response(AsrResponse.TYPE_AI, "Which light?");
        choice.sameDevList = new ArrayList<>();
        choice.sameDevList.add(result.new DeviceItem2());
        choice.sameDevList.add(result.new DeviceItem2());
        AsrResponse scene = response(AsrResponse.TYPE_AI, "Make it a scene?");
        scene.action = AsrResponse.ACTION_SCENE;
        ArrayList<AsrResponse> messages = new ArrayList<>();
        messages.add(response(AsrResponse.TYPE_HUM, "turn on the light"));
        messages.add(response(AsrResponse.TYPE_AI, "Done"));
        messages.add(choice);
        messages.add(scene);
        adapter.setMessages(messages);

        // human, AI text, same-name list, scene offer, then the spacer row
        assertEquals(5, adapter.getItemCount());
        int[] expected = {1, 2, 4, 3, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItemViewType(i));
        }

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(2));
        adapter.onBindViewHolder(holder, 2);
        android.widget.TextView hint = holder.itemView.findViewById(R.id.tv_asr_hint);
        assertEquals(app.getString(R.string.asr_same_dev_list_hint, 2), hint.getText().toString());
    }
}
