/*
 * Decides whether an app may use a guarded NFC feature by matching its signing certificates
 * against an XML allow list read once at construction. The constructor picks the first of two etc
 * directories holding the named file, then parseAccess fills mAccess with signature-to-package
 * lists and reports whether a debug tag was present. Both check methods consult two per-uid caches
 * under the instance lock and fall back to checkPackageAccess, which also records explicitly
 * listed packages per uid. invalidateCache drops only the verdict cache, and dump prints the list
 * and both caches.
 */
package com.quanenix.nfc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NfcAppAccessControl {

    static final String TAG = "NfcAppAccessControl";
    static final boolean DBG = true;
    public static final String XML_PATH_NFCEE = "nfcee_access.xml";
    public static final String XML_PATH_FELICA = "felica_access.xml";
    public static final String XML_PATH_NFCSVC = "nfcsvc_access.xml";

    /**
     * Searched in order by getXmlFullPath; the first directory holding the file wins, so a file in
     * /etc/ shadows one in /system_ext/etc/.
     */
    private static final String[] PATH_LIST = {
            "/etc/",
            "/system_ext/etc/"
    };

    /**
     * Maps each allowed signer to the package names it may sign; a zero-length array lets every
     * package signed with it through. Within this class only parseAccess writes it.
     */
    final HashMap<Signature, String[]> mAccess;
    /**
     * Last verdict per uid, reused by both check methods and emptied by invalidateCache.
     */
    final HashMap<Integer, Boolean> mUidCache;
    /**
     * Packages per uid that were granted by an explicit package entry, not by a wildcard;
     * invalidateCache leaves it intact, so it keeps narrowing which packages a cached verdict
     * applies to.
     */
    final HashMap<Integer, HashSet<String>> mPackageCache;
    final Context mContext;
    /**
     * True when the list had a debug tag; denials then log the app's signatures in the text form
     * that the android:signature attribute is read from.
     */
    final boolean mDebugPrintSignature;
    private String mAccessPath;

    public NfcAppAccessControl(Context context,String path){
        mContext = context;
        mAccessPath = getXmlFullPath(path);
        mAccess = new HashMap<Signature, String[]>();
        mUidCache = new HashMap<Integer, Boolean>();
        mPackageCache = new HashMap<Integer, HashSet<String>>();
        // Parsing runs before any check, so the list is fixed for the object's lifetime; a missing
        // file leaves mAccess empty and checkPackageAccess denies every package.
        mDebugPrintSignature = parseAccess();
    }

    /**
     * A cached verdict is reused only when no package set is recorded for the uid or the set holds
     * this package. Otherwise it is worked out again and overwrites the uid's entry, unless it is
     * a denial for a uid that has a package set.
     */
    public boolean check(int uid, String packageName) {
        Boolean hasAccess;
        HashSet<String> packageNameList;

        synchronized (this) {
            hasAccess = mUidCache.get(uid);
            packageNameList = mPackageCache.get(uid);
            if (hasAccess != null) {
                if (packageNameList == null || packageNameList.contains(packageName)) {
                    return hasAccess.booleanValue();
                }
                if (DBG) Log.d(TAG, "cache != null");
            }
            PackageManager pm = mContext.getPackageManager();
            // Access is evaluated only if packageName really belongs to this uid; a name that
            // belongs to another uid stays denied.
            String[] packagesForUid = pm.getPackagesForUid(uid);
            hasAccess = false;
            for (String pkg : packagesForUid) {
                if (pkg.equals(packageName)) {
                    boolean isAccessed;
                    isAccessed = checkPackageAccess(uid, packageName);
                    if(isAccessed == true){
                        hasAccess = true;
                    }
                    break;
                }
            }
            // A name in the shared-user form is granted without any signature check when it equals
            // the shared-user name the package manager reports for this uid.
            if(packageName.contains("android.uid.nfc:")
                    && packageName.equals(pm.getNameForUid(uid))){
                hasAccess = true;
            }
            // Example: uid 10050 holds A, listed explicitly, and B. check(10050, A) grants A,
            // records {A} and caches true, since the set was null when read. check(10050, B) sees
            // true, but {A} lacks B, so it recomputes false and does not cache it; A still hits
            // the cached true.
            if (hasAccess || packageNameList == null) {
                mUidCache.put(uid, hasAccess);
            }
            return hasAccess.booleanValue();
        }
    }

    /**
     * Unlike the other overload, this trusts appInfo's uid and package pairing and caches whatever
     * checkPackageAccess returns, denials included.
     */
    public boolean check(ApplicationInfo appInfo) {
        Boolean hasAccess;
        HashSet<String> packageNameList;
        synchronized (this) {
            hasAccess = mUidCache.get(appInfo.uid);
            // The set is read before checkPackageAccess may create it, so on a uid's first call
            // the explicit grant just recorded is not consulted here.
            packageNameList = mPackageCache.get(appInfo.uid);
            if (hasAccess == null) {
                hasAccess = checkPackageAccess(appInfo.uid, appInfo.packageName);
                mUidCache.put(appInfo.uid, hasAccess);
            }
            // Once a uid has a package set, any package outside it is denied here, even if a
            // wildcard signer would cover it.
            if(packageNameList != null){
                if(!packageNameList.contains(appInfo.packageName)){
                    return false;
                }else{
                    return hasAccess.booleanValue();
                }
            }else{
                return hasAccess.booleanValue();
            }
        }
    }

    /**
     * Only the verdicts are dropped; the per-uid package sets left by explicit grants remain and
     * still restrict later checks.
     */
    public void invalidateCache() {
        synchronized (this) {
            mUidCache.clear();
        }
    }

    /**
     * Walks the package's signatures in order: the first listed one with a zero-length array
     * grants at once, while a listed signature lacking this package falls through to the next. It
     * writes mPackageCache, which is why both check methods call it inside the instance lock.
     */
    boolean checkPackageAccess(int uid, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info;
        try {
            // A package name the package manager cannot resolve is denied.
            info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info.signatures == null) {
            if (DBG) Log.d(TAG,"info.signatures == null");
            return false;
        }
        for (Signature signature : info.signatures) {
            if (signature == null) {
                continue;
            }
            String[] all = mAccess.get(signature);
            if (all == null) {
                continue; // not listed
            }
            HashSet<String> packageNameSet = mPackageCache.get(uid);
            if (all.length == 0) {
                // zero length means wildcard
                if (DBG) Log.d(TAG,"Granted access to " + packageName + " (wildcard)");
                return true;
            }
            for (String allowed : all) {
                if (packageName.equals(allowed)) {
                    if(packageNameSet == null){
                        packageNameSet = new HashSet<String>();
                    }
                    packageNameSet.add(packageName);
                    mPackageCache.put(uid, packageNameSet);
                    if (DBG) Log.d(TAG,"Granted access to " + packageName + " (explicit)");
                    return true;
                }
            }
            if (DBG) Log.d(TAG,"all == null");
        }
        // Reached only when no signature granted access, and logged only when the list had a debug
        // tag.
        if (mDebugPrintSignature) {
            Log.w(TAG, "denied access for " + packageName + " with signature:");
            for (Signature signature : info.signatures) {
                if (signature == null) {
                    continue;
                }
                Log.w(TAG, signature.toCharsString());
            }
        }
        return false;
    }

    /**
     * Expects signer elements with android:signature, each holding package elements with
     * android:name; a signer with no packages becomes a wildcard. Returns true if any debug
     * element was seen.
     */
    boolean parseAccess() {

        boolean debug = false;
        InputStreamReader reader = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            File file = new File(Environment.getRootDirectory(), mAccessPath);
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            parser.setInput(reader);
            ArrayList<String> allowed = new ArrayList<String>();
            Signature signer = null;
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser
                    .next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG && "signer".equals(tag)) {
                    // Cleared at each signer start, so names from a previous, dropped group do not
                    // carry over.
                    allowed.clear();
                    String signature = null;
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        if ("android:signature".equals(parser.getAttributeName(i))) {
                            signature = parser.getAttributeValue(i);
                            break;
                        }
                    }
                    if (signature == null) {
                        signer = null;
                        Log.w(TAG, "signer tag is missing android:signature attribute" +
                                ", igorning");
                        continue;
                    }
                    // The attribute holds the signature's text form, the same form toCharsString
                    // prints in denial logs and dump.
                    signer = new Signature(signature);
                    // A repeated signer is skipped whole: with signer null its package tags are
                    // ignored as unnested and its end tag is logged as mis-matched.
                    if (mAccess.containsKey(signer)) {
                        Log.w(TAG, "duplicate signature, ignoring");
                        signer = null;
                        continue;
                    }
                } else if (event == XmlPullParser.END_TAG && "signer".equals(tag)) {
                    if (signer == null) {
                        Log.w(TAG, "mis-matched signer tag");
                        continue;
                    }
                    // An empty group is stored as a zero-length array, which checkPackageAccess
                    // treats as any package.
                    String[] all = allowed.toArray(new String[0]);
                    mAccess.put(signer, all);
                    allowed.clear();
                } else if (event == XmlPullParser.START_TAG && "package".equals(tag)) {
                    if (signer == null) {
                        Log.w(TAG, "ignoring unnested packge tag");
                        continue;
                    }
                    String packageName = null;
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        if ("android:name".equals(parser.getAttributeName(i))) {
                            packageName = parser.getAttributeValue(i);
                            break;
                        }
                    }
                    if (packageName == null) {
                        // One nameless package drops the entire group, because the signer is
                        // cleared before its end tag.
                        Log.w(TAG, "package missing android:name, ignoring signer group");
                        signer = null;
                        continue;
                    }
                    if (allowed.contains(packageName)) {
                        Log.w(TAG, "duplicate package name in signer group, ignoring");
                        continue;
                    }
                    allowed.add(packageName);
                } else if (event == XmlPullParser.START_TAG && "debug".equals(tag)) {
                    debug = true;
                }
            }
        } catch (XmlPullParserException e) {
            // A malformed file empties the list, so no signer grants anything even if earlier
            // groups parsed.
            Log.w(TAG, "failed to load access list", e);
            mAccess.clear();
        } catch (FileNotFoundException e) {
            // The file could not be opened, so nothing was parsed and the list is already empty.
            Log.w(TAG, "could not find " + mAccessPath + ", no access allowed");
        } catch (IOException e) {
            Log.e(TAG, "Failed to load access list", e);
            mAccess.clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        Log.i(TAG, "read " + mAccess.size() + " signature(s)" +
            " for access");
        return debug;
    }

    /**
     * Returns the first PATH_LIST entry joined with path that exists, or an empty string when none
     * does; parseAccess then resolves the result against Environment.getRootDirectory().
     */
    private String getXmlFullPath(String path){
        for (int i = 0; i < PATH_LIST.length; i++) {
            String fullPath = PATH_LIST[i] + path;
            File file = new File(fullPath);
            if(file.exists()){
                return fullPath;
            }
        }
        Log.e(TAG, path + " not exists, return empty string");
        return "";
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println("mAccess=");
        // mAccess is read outside the lock, since only parseAccess in the constructor writes it.
        for (Signature signature : mAccess.keySet()) {
            pw.printf("\t%s [", signature.toCharsString());
            for (String pkg : mAccess.get(signature)) {
                pw.printf("%s, ", pkg);
            }
            pw.println("]");
        }

        synchronized (this) {
            pw.println("mUidCache=");
            for (Integer uid : mUidCache.keySet()) {
                pw.printf("\t%d %s\n", uid, mUidCache.get(uid));
            }
        }

        synchronized (this) {
            pw.println("mPkgUidCache=");
            for (Integer uid : mPackageCache.keySet()) {
                HashSet<String> pkgset = mPackageCache.get(uid);
                pw.printf("uid : \t%d ", uid);

                for(String pkg : pkgset){
                    pw.printf("\tpkg: %s\n", pkg);
                }
            }
        }
    }

}
