package com.lantalio.framework.utils.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Puts into each @From field of an activity or a view (its class and superclasses) the view with
 * that id, found in the activity's content or under the view.
 */
public class Injector {

    public static void inject(Object target) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                From from = field.getAnnotation(From.class);
                if (from == null) {
                    continue;
                }
                View view = target instanceof Activity ? ((Activity) target).findViewById(from.value())
                        : ((View) target).findViewById(from.value());
                field.setAccessible(true);
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
