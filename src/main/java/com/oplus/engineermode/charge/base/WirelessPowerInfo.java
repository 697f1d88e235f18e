/*
 * Holds one wireless-charging record, a mode name plus TX, RX and K strings, and stores it in an
 * XML file under the app's external "others" directory. saveDataToFile replaces the entry for a
 * mode. If the file can't be loaded, it first writes a file with only a WirelessData root;
 * otherwise it removes a stored Item whose attribute matches the mode. It then reloads the file
 * and appends a new Item with three named Element children. Equality and hashing cover all four
 * fields.
 */
package com.oplus.engineermode.charge.base;

import android.text.TextUtils;

import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.XMLTolls;

import java.io.File;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WirelessPowerInfo {
    private static final String TAG = "WirelessPowerInfo";

    private String mChargingMode;
    private String mTx;
    private String mRx;
    private String mK;
    private static final String WIRELESS_POWER_INFO_FILE = "wireless_power_info_new.xml";

    public WirelessPowerInfo(String chargingMode, String tx, String rx, String k) {
        this.mChargingMode = chargingMode;
        this.mTx = tx;
        this.mRx = rx;
        this.mK = k;
    }

    /**
     * Returns false for null info, when the reloaded file is missing or has no WirelessData root,
     * or when saving fails; the debug flag only adds logging.
     */
    public static boolean saveDataToFile(WirelessPowerInfo info, boolean debug) {
        if (info == null) {
            return false;
        }

        String chargingMode = info.getChargingMode();
        String filePath = getFilePath();
        if (debug) {
            Log.d(TAG, "filePath:" + filePath);
        }

        Document doc = XMLTolls.loadWithDom(filePath);
        if (doc == null) {
            Log.d(TAG, "FILE not exists or empty or invalid data, create file with xml style");
            // If init() gives no document, nothing is written, the reload below also finds
            // nothing, and the method returns false.
            Document initDoc = XMLTolls.init();
            if (initDoc != null) {
                // create the root element .
                Element rootElement = initDoc.createElement("WirelessData");
                initDoc.appendChild(rootElement);
                //save file
                XMLTolls.saveXmlWithDom(initDoc, filePath);
            }

        } else {
            Log.d(TAG, "FILE exists, search whether the target info exists");
            NodeList item = doc.getElementsByTagName("Item");
            // A file with a root but no Item entries needs no cleanup and goes straight to the
            // append step.
            if (item == null || item.getLength() <= 0) {
                Log.i(TAG, "File has no content");
            } else {
                for (int i = 0; i < item.getLength(); i++) {
                    Node node = item.item(i);
                    NamedNodeMap nodeAttributes = node.getAttributes();
                    if (nodeAttributes != null) {
                        for (int j = 0; j < nodeAttributes.getLength(); j++) {
                            Node namedItem = nodeAttributes.item(j);
                            if (debug) {
                                Log.d(TAG, "For search" + " NAME:" + namedItem.getNodeName()
                                    + ",CONTENT:" + namedItem.getTextContent()
                                    + ",TYPE:" + namedItem.getNodeType()
                                    + ", VALUE:" + namedItem.getNodeValue());
                            }
                            // Matches on the value of any attribute, not only name, and an empty
                            // or null mode never matches; mode "A" matches an Item whose name is
                            // "A".
                            if (!TextUtils.isEmpty(chargingMode) && chargingMode.equals(namedItem.getNodeValue())) {
                                Log.d(TAG, "hasFound target, remove the node, ensure that all write operations are the same");
                                Node parent = node.getParentNode();
                                // target found, stop checking the attributes of this node
                                parent.removeChild(node);
                                XMLTolls.saveXmlWithDom(doc, filePath);
                                // Leaves this Item's attribute loop; the outer loop moves on to
                                // the next Item.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Reloading from disk works on whatever the branches above wrote, not on the document
        // parsed earlier.
        Document newDoc = XMLTolls.loadWithDom(filePath);
        if (newDoc != null) {
            // Only the first WirelessData element receives the new Item.
            Node rootElement = newDoc.getElementsByTagName("WirelessData").item(0);
            if (rootElement == null) {
                Log.i(TAG, "get element WirelessData failed, invalid initialization file");
                return false;
            }
            Element item = newDoc.createElement("Item");
            // An empty mode is written as is, and because it never matched above, each save with
            // an empty mode adds another Item.
            item.setAttribute("name", chargingMode);

            Element element = newDoc.createElement("Element");
            element.setAttribute("name", "TX");
            element.setTextContent(info.getTx());
            item.appendChild(element);

            element = newDoc.createElement("Element");
            element.setAttribute("name", "RX");
            element.setTextContent(info.getRx());
            item.appendChild(element);

            element = newDoc.createElement("Element");
            element.setAttribute("name", "K");
            element.setTextContent(info.getK());
            item.appendChild(element);

            rootElement.appendChild(item);

            return XMLTolls.saveXmlWithDom(newDoc, filePath);
        } else {
            Log.i(TAG, "invalid initialization file");
            return false;
        }
    }

    /**
     * Public, so code that reads the file can find the same path that saves use.
     */
    public static String getFilePath() {
        File wirelessFilePath = EngineerEnvironment.getExternalFilesDir("others");
        return wirelessFilePath.getAbsolutePath() + File.separator + WIRELESS_POWER_INFO_FILE;
    }

    /**
     * Compares all four fields null-safely, matching hashCode, which uses the same fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        WirelessPowerInfo that = (WirelessPowerInfo) obj;
        return Objects.equals(mChargingMode, that.mChargingMode)
                && Objects.equals(mTx, that.mTx)
                && Objects.equals(mRx, that.mRx)
                && Objects.equals(mK, that.mK);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mChargingMode, mTx, mRx, mK);
    }

    @Override
    public String toString() {
        return "WirelessPowerInfo{"
                + "chargingMode='" + mChargingMode + '\''
                + "tx='" + mTx + '\''
                + ", rx='" + mRx + '\''
                + ", k='" + mK + '\''
                + '}';
    }

    public String getChargingMode() {
        return mChargingMode;
    }

    public String getK() {
        return mK;
    }

    public String getRx() {
        return mRx;
    }

    public String getTx() {
        return mTx;
    }

    public void setChargingMode(String chargingMode) {
        this.mChargingMode = chargingMode;
    }

    public void setK(String k) {
        this.mK = k;
    }

    public void setRx(String rx) {
        this.mRx = rx;
    }

    public void setTx(String tx) {
        this.mTx = tx;
    }
}
