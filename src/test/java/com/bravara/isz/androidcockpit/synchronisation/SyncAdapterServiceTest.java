/*
 * Checks the sync setup the way the system sees it. The manifest must declare exactly one
 * sync-adapter service, and its meta-data must name the provider authority and the account type.
 * The service is then bound through ISyncAdapter, and startSync is called as the system UID. The
 * test waits for onFinished and expects a result without errors and an onPerformSync entry in the
 * SyncAdapter log.
 */
package com.bravara.isz.androidcockpit.synchronisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterServiceTest {

    /** The sync service the manifest declares hands the system an adapter whose sync reaches onPerformSync. */
    @Test
    public void systemSyncReachesAdapter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app's own services; GET_META_DATA is needed to load
        // the XML below.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(SyncAdapterService.class.getName(), found.get(0).serviceInfo.name);
        XmlResourceParser xml = found.get(0).serviceInfo.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter");
        // Skips the document start to reach the root element.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("sync-adapter", xml.getName());
        String ns = "http://schemas.android.com/apk/res/android";
        String authority = xml.getAttributeValue(ns, "contentAuthority");
        assertEquals("com.bravara.isz.meterdataprovider", authority);
        assertEquals("com.bravara.isz.account", xml.getAttributeValue(ns, "accountType"));

        // Binds the service as the system would and wraps the returned binder as the adapter
        // interface.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncAdapterService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the system's sync manager calls
        CompletableFuture<SyncResult> finished = new CompletableFuture<>();
        // The heartbeat is ignored; onFinished completes the future, which is the only signal that
        // the sync is done.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.complete(result);
            }
        }, authority, new Account("max.mustermann", "com.bravara.isz.account"), new Bundle());
        // Once done, get returns at once with the result.
        until(finished::isDone);
        SyncResult result = finished.get();
        // toDebugString is the failure message, so the error counts show up when this fails.
        assertFalse(result.toDebugString(), result.hasError());
        assertTrue(ShadowLog.getLogsForTag("SyncAdapter").stream().anyMatch(l -> l.msg.startsWith("onPerformSync")));
    }
}
