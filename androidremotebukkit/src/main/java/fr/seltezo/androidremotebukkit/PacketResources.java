/*
 * Carries two image byte arrays, background and logo, plus an enabled flag and an address for each
 * of six outlets: website, YouTube, Dailymotion, Google+, Facebook and Twitter. write sends the
 * packet ID, both arrays, then each flag followed by its address. read consumes the same fields in
 * the same order, starting after the ID. progress does nothing when one of these packets arrives.
 */
package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketResources extends Packet {
	protected PacketResources(){
		super(ID_SERVER_RES);
	}
	
	public byte[] background, logo;
	public boolean enableWebsite, enableYoutube, enableDailymotion, enableGooglePlus, enableFacebook, enableTwitter;
	public String websiteAddr, youtubeAddr, dailymotionAddr, googlePlusAddr, facebookAddr, twitterAddr;
	
	/**
	 * The parameters pair each flag with its address in the order write uses. The field
	 * declarations differ, grouping all flags apart from all addresses.
	 */
	public PacketResources(byte[] background, byte[] logo, boolean enableWebsite, String websiteAddr, boolean enableYoutube, String youtubeAddr,
			boolean enableDailymotion, String dailymotionAddr, boolean enableGooglePlus, String googlePlusAddr, boolean enableFacebook, String facebookAddr,
			boolean enableTwitter, String twitterAddr){
		this();
		this.background = background;
		this.logo = logo;
		this.enableWebsite = enableWebsite;
		this.websiteAddr = websiteAddr;
		this.enableYoutube = enableYoutube;
		this.youtubeAddr = youtubeAddr;
		this.enableDailymotion = enableDailymotion;
		this.dailymotionAddr = dailymotionAddr;
		this.enableGooglePlus = enableGooglePlus;
		this.googlePlusAddr = googlePlusAddr;
		this.enableFacebook = enableFacebook;
		this.facebookAddr = facebookAddr;
		this.enableTwitter = enableTwitter;
		this.twitterAddr = twitterAddr;

	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		// The field order here must match write exactly. The stream carries no field names, so
		// swapping two reads would shift every later value.
		this.background = readByteArray(ois);
		this.logo = readByteArray(ois);
		this.enableWebsite = ois.readBoolean();
		this.websiteAddr = readString(ois);
		this.enableYoutube = ois.readBoolean();
		this.youtubeAddr = readString(ois);
		this.enableDailymotion = ois.readBoolean();
		this.dailymotionAddr = readString(ois);
		this.enableGooglePlus = ois.readBoolean();
		this.googlePlusAddr = readString(ois);
		this.enableFacebook = ois.readBoolean();
		this.facebookAddr = readString(ois);
		this.enableTwitter = ois.readBoolean();
		this.twitterAddr = readString(ois);
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		// Only write emits the ID; read begins at the first byte array.
		oos.writeInt(packetID);
		writeByteArray(oos, background);
		writeByteArray(oos, logo);
		oos.writeBoolean(enableWebsite);
		writeString(oos, websiteAddr);
		oos.writeBoolean(enableYoutube);
		writeString(oos, youtubeAddr);
		oos.writeBoolean(enableDailymotion);
		writeString(oos, dailymotionAddr);
		oos.writeBoolean(enableGooglePlus);
		writeString(oos, googlePlusAddr);
		oos.writeBoolean(enableFacebook);
		writeString(oos, facebookAddr);
		oos.writeBoolean(enableTwitter);
		writeString(oos, twitterAddr);
	}

	@Override
	public void progress(IPacketHandler handler) {
		
	}

}
