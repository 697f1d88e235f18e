/*
 * Carries one snapshot of protocol status values (bytes, ints and two byte arrays) between Android
 * components through a Parcel, and renders it as a single-line string for logs. writeToParcel and
 * the Parcel constructor must stay in lockstep: each writes or reads the same 25 fields in the
 * same order with matching types, and CREATOR is the entry point the platform uses to rebuild an
 * instance.
 */
package com.evdaro.hiddenmenu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Protocol status and info
 */
public class RadioProtInfo implements Parcelable {
	private static final int PROT_INFO_SECTOR_MAX = 16;
	private static final int PROT_INFO_SECTOR2_MAX = 3;
	public byte cdmaProtState;
	public byte evdoProtState;
	public int macIndex;
	/**
	 * May be null or any length; toString shows it as hex and the Parcel round trip keeps its
	 * length.
	 */
	public byte[] sectorId;
	public int drc;
    public byte atState;
    public byte sessionState;
    public byte almpState;
    public byte initState;
    public byte idleState;
    public byte connState;
    public byte rupState;
    public byte ovhdState;
    public byte hybridMode;
    public byte transId;
    public byte msgSeq;
    public byte result;
    public int duration;
    public int successCount;
    public int failureCount;
    public int attemptsCount;
    public int pn;
    public byte[] sectorId2;
    public byte colorCode;
    public byte numHo;
	
	
	/**
	 * Array arguments are stored as given, so later changes to them by the caller show through in
	 * this object.
	 */
	public RadioProtInfo(byte cdmaProtState, byte evdoProtState, int macIndex, byte[] sectorId, int drc,
			byte atState, byte sessionState, byte almpState, byte initState, byte idleState, byte connState,
			byte rupState, byte ovhdState, byte hybridMode, byte transId, byte msgSeq, byte result,
			int duration, int successCount, int failureCount, int attemptsCount, int pn, byte[] sectorId2,
			byte colorCode, byte numHo) {
		this.cdmaProtState = cdmaProtState;
		this.evdoProtState = evdoProtState;
		this.macIndex = macIndex;
		this.sectorId = sectorId;
		this.drc = drc;
		this.atState = atState;
		this.sessionState = sessionState;
		this.almpState = almpState;
		this.initState = initState;
		this.idleState = idleState;
		this.connState = connState;
		this.rupState = rupState;
		this.ovhdState = ovhdState;
		this.hybridMode = hybridMode;
		this.transId = transId;
		this.msgSeq = msgSeq;
		this.result = result;
		this.duration = duration;
		this.successCount = successCount;
		this.failureCount = failureCount;
		this.attemptsCount = attemptsCount;
		this.pn = pn;
		this.sectorId2 = sectorId2;
		this.colorCode = colorCode;
		this.numHo = numHo;
	}
	
	/**
	 * Field order and read types here mirror writeToParcel exactly; a Parcel has no field names,
	 * so reordering or adding a field on one side only shifts every later value into the wrong
	 * field.
	 */
	protected RadioProtInfo(Parcel in) {
		cdmaProtState = in.readByte();
		evdoProtState = in.readByte();
		macIndex = in.readInt();
		sectorId = in.createByteArray();
		drc = in.readInt();
		atState = in.readByte();
	    sessionState = in.readByte();
	    almpState = in.readByte();
	    initState = in.readByte();
	    idleState = in.readByte();
	    connState = in.readByte();
	    rupState = in.readByte();
	    ovhdState = in.readByte();
	    hybridMode = in.readByte();
		transId = in.readByte();
		msgSeq = in.readByte();
		result = in.readByte();
		duration = in.readInt();
		successCount = in.readInt();
		failureCount = in.readInt();
		attemptsCount = in.readInt();
		pn = in.readInt();
		sectorId2 = in.createByteArray();
		colorCode = in.readByte();
		numHo = in.readByte();
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, so the string is twice the
	 * array length and an empty array gives an empty string; null returns null, which toString
	 * then prints as the text "null".
	 */
	private static String byteArrayToHexStr(byte[] byteArray) {
		if (byteArray == null) return null;
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[byteArray.length * 2];
		for ( int j = 0; j < byteArray.length; j++ ) {
			// Masking to 0..255 keeps a negative byte from sign-extending; for 0xA5 (-91), v is
			// 165, so 165 >>> 4 = 10 gives 'A' and 165 & 0x0F = 5 gives '5'.
			int v = byteArray[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	/**
	 * Scalars print as signed decimals, so a byte field holding 0xFF shows as -1, while both
	 * sector arrays print as hex.
	 */
	public String toString() {
		String s = new String();
		s = "RadioProtInfo{ " +
			" cdmaProtState: " + cdmaProtState +
			" evdoProtState: " + evdoProtState +
			" macIndex: " + macIndex +
			" sectorId: " + byteArrayToHexStr(sectorId) +
			" drc: " + drc +
			" atState: " + atState +
			" sessionState: " + sessionState +
			" almpState: " + almpState +
			" initState: " + initState +
			" idleState: " + idleState +
			" connState: " + connState +
			" rupState: " + rupState +
			" ovhdState: " + ovhdState +
			" hybridMode: " + hybridMode +
			" transId: " + transId +
			" msgSeq: " + msgSeq +
			" result: " + result +
			" duration: " + duration +
			" successCount: " + successCount +
			" failureCount: " + failureCount +
			" attemptsCount: " + attemptsCount +
			" pn: " + pn +
			" sectorId2: " + byteArrayToHexStr(sectorId2) +
			" colorCode: " + colorCode +
			" numHo: " + numHo +
			" }";
		return s;		  
	}
	
	/**
	 * Rebuilds instances on the receiving side by passing the Parcel to the protected constructor.
	 */
	public static final Creator<RadioProtInfo> CREATOR = new Creator<RadioProtInfo>() {
		@Override
		public RadioProtInfo createFromParcel(Parcel in) {
			return new RadioProtInfo(in);
		}
		
		@Override
		public RadioProtInfo[] newArray(int size) {
			return new RadioProtInfo[size];
		}
    };
    
    @Override
    public int describeContents() {
    	// Zero tells the framework that no file descriptors are among the flattened contents.
    	return 0;
    }
    	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The flags argument is not used; only the field order below defines the wire layout.
    	dest.writeByte(cdmaProtState);
    	dest.writeByte(evdoProtState);
    	dest.writeInt(macIndex);
    	// The byte array goes in as its length followed by its bytes, which lets createByteArray
    	// on the reading side size the new array.
    	dest.writeByteArray(sectorId);
    	dest.writeInt(drc);
    	dest.writeByte(atState);
    	dest.writeByte(sessionState);
   		dest.writeByte(almpState);
   		dest.writeByte(initState);
   		dest.writeByte(idleState);
   		dest.writeByte(connState);
   		dest.writeByte(rupState);
   		dest.writeByte(ovhdState);
   		dest.writeByte(hybridMode);
    	dest.writeByte(transId);
    	dest.writeByte(msgSeq);
    	dest.writeByte(result);
    	dest.writeInt(duration);
    	dest.writeInt(successCount);
    	dest.writeInt(failureCount);
    	dest.writeInt(attemptsCount);
    	dest.writeInt(pn);
    	dest.writeByteArray(sectorId2);
    	dest.writeByte(colorCode);
    	dest.writeByte(numHo);
    }
}
