// Stand-in for SoulPermission (com.qw.soul.permission, no registry serves it). Checks each
// permission with ContextCompat; when one is missing it asks for it through the activity in front
// (a headless fragment of that FragmentActivity) and calls the listener back with the answer.
// Without an activity in front, a missing permission is reported denied.
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoulPermission {
    static final SoulPermission INSTANCE = new SoulPermission();

    SoulPermission() {
    }

    public static SoulPermission getInstance() {
        return INSTANCE;
    }

    public void checkAndRequestPermission(String permission, final CheckRequestPermissionListener listener) {
        checkAndRequestPermissions(Permissions.build(permission), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                listener.onPermissionOk(allPermissions[0]);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                listener.onPermissionDenied(refusedPermissions[0]);
            }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        Activity activity = resumedActivity();
        Context context = activity != null ? activity : currentApplication();
        String[] names = permissions.getNames();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (context == null || ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(answer(names, PackageManager.PERMISSION_GRANTED));
        } else if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.names = missing.toArray(new String[0]);
            fragment.listener = listener;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
        } else {
            listener.onPermissionDenied(answer(missing.toArray(new String[0]), PackageManager.PERMISSION_DENIED));
        }
    }

    private static Permission[] answer(String[] names, int grantResult) {
        Permission[] result = new Permission[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new Permission(names[i], grantResult);
        }
        return result;
    }

    // The library takes no context from its callers; the activities come from the app's
    // ActivityThread, as the platform keeps them.
    private static Activity resumedActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field recordsField = threadClass.getDeclaredField("mActivities");
            recordsField.setAccessible(true);
            for (Object record : ((Map<?, ?>) recordsField.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity instanceof FragmentActivity && !activity.isFinishing()
                        && ((FragmentActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return activity;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Asks for the missing permissions and removes itself once answered. */
    public static class RequestFragment extends Fragment {
        String[] names;
        CheckRequestPermissionsListener listener;
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    List<Permission> refused = new ArrayList<>();
                    Permission[] all = new Permission[names.length];
                    for (int i = 0; i < names.length; i++) {
                        boolean granted = Boolean.TRUE.equals(result.get(names[i]));
                        all[i] = new Permission(names[i], granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                        if (!granted) {
                            refused.add(all[i]);
                        }
                    }
                    getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    if (refused.isEmpty()) {
                        listener.onAllPermissionOk(all);
                    } else {
                        listener.onPermissionDenied(refused.toArray(new Permission[0]));
                    }
                });

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (names == null) {
                // Recreated by the system without a pending request.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                launcher.launch(names);
            }
        }
    }
}
