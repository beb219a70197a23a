package com.evtavia.mobile.activity;

import android.widget.ImageView;

import com.evtavia.mobile.AppTest;

import java.lang.reflect.Field;


/** Base of the agent area's tests: a user's pull on a pull-to-refresh view, what Glide was asked to load, and the copied text. */
public abstract class AgentAreaTest extends AppTest {

    /** What Glide was asked to load into the view (its request is the view's tag). */
    protected static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
