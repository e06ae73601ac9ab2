package com.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. setContentView(int) fills the fields marked with @Iview from the layout
 * and then calls setListener(); every live instance is kept so finishALL() can close the app.
 */
public class MBaseActivity extends FragmentActivity {

    /**
     * Marks a field to be filled with findViewById(value) when setContentView(int) runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Iview {
        int value();
    }

    /** Activities created and not yet destroyed, in creation order. */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /**
     * Inflates the layout, injects the @Iview fields of this class and of its superclasses below
     * MBaseActivity, then calls setListener() once.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        for (Class<?> c = getClass(); c != MBaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Iview iview = field.getAnnotation(Iview.class);
                if (iview != null) {
                    field.setAccessible(true);
                    try {
                        field.set(this, findViewById(iview.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        setListener();
    }

    /**
     * Called right after the views are injected; subclasses wire their listeners here.
     */
    public void setListener() {
    }

    /**
     * Finishes every live activity, this one included.
     */
    public void finishALL() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
    }
}
