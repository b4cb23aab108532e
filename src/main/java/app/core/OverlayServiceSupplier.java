/*
 * Deferred action on the overlay service whose result depends on kind. Kind 0 builds the set of
 * packages the overlay ignores: installed home launchers plus a fixed list of system and helper
 * packages, including the app itself. Any other kind returns the PowerManager system service.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import com.bravara.fpsmeter.OverlayService;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class OverlayServiceSupplier implements Action {
    public final byte kind;
    public final OverlayService service;

    public OverlayServiceSupplier(OverlayService overlayService, byte kind) {
        this.kind = kind;
        this.service = overlayService;
    }

    @Override
    public final Object invoke() {
        byte i = this.kind;
        Context context = this.service;
        switch (i) {
            case 0:
                Object homePackages;
                try {
                    // Queries activities that handle MAIN with the HOME category, which yields the
                    // launchers; a thrown error is wrapped in Failure, so a failed query produces
                    // an empty launcher set instead of an exception.
                    Iterable<ResolveInfo> iterable = context.getPackageManager().queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), 0);
                    iterable.getClass();
                    ArrayList arrayList = new ArrayList(Iterables.collectionSizeOrDefault(iterable, 10));
                    for (ResolveInfo resolveInfo : iterable) {
                        arrayList.add(resolveInfo.activityInfo.packageName);
                    }
                    homePackages = arrayList;
                } catch (Throwable th) {
                    homePackages = new Failure(th);
                }
                // Launchers plus system and helper packages the overlay should ignore.
                Set launchers = ListUtils.toSet((List) (homePackages instanceof Failure ? EmptyList.INSTANCE : homePackages));
                Collection systemPackages = DeviceDiagnostics.setOf(new String[]{context.getPackageName(), "com.android.systemui", "moe.shizuku.privileged.api", "com.android.settings", "com.google.android.permissioncontroller", "android"});
                int size = systemPackages.size();
                int capacity = MapFactory.mapCapacity(launchers.size() + size);
                // A LinkedHashSet lists launchers first and then the fixed names, collapsing
                // duplicates such as a launcher that is also in the fixed list.
                AbstractCollection ignored = new LinkedHashSet(capacity);
                ignored.addAll(launchers);
                CollectionHelpers.addAll(systemPackages, ignored);
                return ignored;
            default:
                // Every kind other than 0 lands here.
                return context.getSystemService(PowerManager.class);
        }
    }
}
