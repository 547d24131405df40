package com.gardavex.oxeplayer.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.bean.SpeedBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedAdapterTest {

    @Test
    public void listsSevenSpeedsWithOneXHighlightedAndTapsOthers() {
        SpeedAdapter adapter = new SpeedAdapter(RuntimeEnvironment.getApplication());
        List<String> tapped = new ArrayList<>();
        adapter.setOnSelectListener((bean, index) -> tapped.add(bean.getName() + "@" + index));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = adapter.getView(i, null, parent).findViewById(R.id.textView);
            names.append(text.getText()).append(' ');
            assertEquals(i == 2 ? Color.parseColor("#FF9F0A") : Color.WHITE, text.getCurrentTextColor());
        }
        assertEquals("0.5X 0.75X 1X 1.25X 1.5X 2.0X 3.0X ", names.toString());
        adapter.getView(2, null, parent).performClick();
        adapter.getView(4, null, parent).performClick();
        assertEquals(List.of("1.5X@4"), tapped);
        assertEquals(1.5f, ((SpeedBean) adapter.getItem(4)).getSpeed(), 0f);
    }
}
