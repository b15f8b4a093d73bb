/*
 * Requests or returns a player's skin image by name. mode selects the form, and SEND_SKIN adds a
 * PNG after the name. On a request, progress takes the skin from Main.skinCache, or downloads it
 * from Main.skinServer and caches the crop. It then replies with this same packet.
 */
package fr.seltezo.androidremotebukkit;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

public class PacketSkin extends Packet {
	public static int REQUEST_SKIN = 0;
	public static int SEND_SKIN = 1;
	public int mode;
	public SkinHeader skin;
	
	protected PacketSkin(){
		super(ID_SKIN);
	}
	
	public PacketSkin(String pseudo){
		this();
		mode = REQUEST_SKIN;
		skin = new SkinHeader(null, pseudo);
	}
	
	public PacketSkin(SkinHeader skin){
		this();
		mode = SEND_SKIN;
		this.skin = skin;
	}

	@Override
	public void read(DataInputStream ois) throws IOException,
			ClassNotFoundException {
		// The mode travels as a single byte, and the image is read only for SEND_SKIN, matching
		// write.
		mode = ois.readByte();
		skin = new SkinHeader();
		skin.pseudo = readString(ois);
		if (mode == SEND_SKIN) {
			skin.skin = ImageIO.read(ois);
		}
	}

	@Override
	public void write(DataOutputStream oos) throws NumberFormatException,
			IOException {
		oos.writeInt(packetID);
		oos.writeByte(mode);
		writeString(oos, skin.pseudo);
		if(mode == SEND_SKIN)
			ImageIO.write(skin.skin, "png", oos);
	}

	@Override
	public void progress(IPacketHandler handler) {
		if(mode == REQUEST_SKIN){
			// Switching mode first makes this object itself the SEND_SKIN reply.
			mode = SEND_SKIN;
			SkinHeader skinHeader = Main.skinCache.findByName(skin.pseudo);
			if(skinHeader == null){
				try {
					// The name is URL-encoded and replaces the {{name}} placeholder; for example,
					// "a b" becomes "a+b".
					URL skinURL = new URL(Main.skinServer.replace("{{name}}", URLEncoder.encode(skin.pseudo, "UTF-8")));
					try(InputStream skinStream = skinURL.openConnection().getInputStream()){
						BufferedImage skinImage = ImageIO.read(skinStream);
						skin.skin = skinImage.getSubimage(8, 8, 8, 8);// keep only the 8x8 area at (8, 8)
						Main.skinCache.addSkin(skin);
						handler.sendPacket(this);
					}catch(Exception e){
						if(Main.debug)
							e.printStackTrace();
					}
				} catch (MalformedURLException | UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A failed download sends no reply.
				return;
			}
			skin = skinHeader;
			handler.sendPacket(this);
		}
	}

}
