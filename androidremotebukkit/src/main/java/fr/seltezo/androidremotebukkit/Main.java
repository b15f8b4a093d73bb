/*
 * Runs as a server plugin that loads its settings and side files into static fields, starts a
 * socket listener for remote Android clients, and sends console output and chat into caches that
 * are also pushed to every connected profile. onEnable does all setup in a fixed order: config,
 * language, permissions, cron actions, resources on a background thread, the listener, console
 * capture, an optional embedded FTP server, aliases, the update check, command objects, the
 * database check and repeating tasks. Event handlers feed chat, join and quit messages, and
 * gameplay statistics through asynchronous scheduler tasks. They also rewrite player commands that
 * match a stored alias. The static fields are the shared state the rest of the program reads, and
 * hasAlreadyBeenLoaded keeps log hooks, the stdout tee and the FTP server from being built twice
 * when the plugin is enabled again in the same JVM.
 */
package fr.seltezo.androidremotebukkit;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.persistence.PersistenceException;

import org.apache.commons.io.output.TeeOutputStream;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.SaltedPasswordEncryptor;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Acts both as the plugin entry point and as its own event listener, registered on itself in
 * onEnable. Most state is static so other classes can reach it without a reference to the
 * instance.
 */
public class Main extends JavaPlugin implements Listener{

	/* ----CONF---*/
	public static final int KERNEL_CODE = 9;
	/**
	 * Set to this plugin at the start of onEnable and null before then.
	 */
	public static Plugin instance;
	public static String username;
	public static String password;
	/**
	 * Port handed to SocketAcceptListening, 25563 when the key and its default are both missing.
	 */
	public static int port;
	public static String lang;
	public static boolean allowsStop;
	public static boolean allowsOp;
	public static boolean debug;
	/**
	 * Template for offline chat lines, in which formatOfflineMessage replaces {{name}} and
	 * {{message}}.
	 */
	public static String offlineChatPrefix;
	/**
	 * The FTP server starts only when this is true on the first enable in a JVM, and listens on
	 * ftpPort.
	 */
	public static boolean enableFTP;
	public static int ftpPort;
	public static boolean enableWebcomeMsg;
	/**
	 * Lines sent to joining players who hold bs.setpass, and only when enableWebcomeMsg is set.
	 */
	public static String[] welcomeMsg;
	public static boolean checkUpdate;
	public static boolean doUpdate;
	public static String skinServer;
	
	public static boolean enableWebsite;
	public static String websiteAddr;
	
	public static boolean enableYoutube;
	public static String youtubeAddr;
	
	public static boolean enableDailymotion;
	public static String dailymotionAddr;
	
	public static boolean enableGooglePlus;
	public static String googlePlusAddr;
	
	public static boolean enableFacebook;
	public static String facebookAddr;
	
	public static boolean enableTwitter;
	public static String twitterAddr;

	/**
	 * Guards one-time setup (log handler, stdout tee thread, FTP server) across re-enables. It is
	 * set true only at the very end of onEnable, so an exception earlier leaves it false.
	 */
	public static boolean hasAlreadyBeenLoaded = false;

	/**
	 * Ten random characters made once per class load. hashPass appends it and
	 * SocketAcceptListening receives it, so a hash from hashPass is only reproducible within the
	 * same class load.
	 */
	public static String salt = getSalt();
	/**
	 * The FTP user name and password are also random ten-character strings made at class load, so
	 * they change on every JVM start.
	 */
	public static String ftpUser = getSalt();
	public static String ftpPass = getSalt();
	public static String confDir;
	/**
	 * Three minutes in milliseconds: 3*60*1000 = 180000.
	 */
	public static int timeAFK = 3*60*1000;

	/**
	 * Instance field initialized when the plugin object is constructed, so the Bukkit server must
	 * already exist at that point.
	 */
	BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
	public static ChatCache chatCache = new ChatCache();
	public static ConsoleCache consoleCache = new ConsoleCache();
	public static SkinCache skinCache = new SkinCache();

	/**
	 * Read side of the pipe fed by the stdout tee, replaced every time the capture loop rebuilds
	 * its streams.
	 */
	public static BufferedReader captureBuffered;
	/**
	 * Keyed by the first argument of /bs. onCommand dispatches through it and sendHelp prints each
	 * entry's help.
	 */
	public static Map<String, CommandExec> commands = new HashMap<String, CommandExec>();
	/**
	 * Maps an alias name to its replacement command. It is rebuilt from alias.yml on each enable
	 * and written back by saveAlias as key:value lines.
	 */
	public static Map<String, String> alias = new HashMap<String, String>();
	public static UserLoginDB userLoginDB;
	public static PermissionsManager permissionManager;
	/**
	 * Cron actions from cron.yml that are not finished go into activeCronActions, finished ones
	 * into inactiveCronActions, so that saveCronActions writes them all back.
	 */
	public static List<CronAction> activeCronActions  = new ArrayList<CronAction>();
	public static List<CronAction> inactiveCronActions  = new ArrayList<CronAction>();
	public static boolean areInactiveCronActionsLoaded = false;
	public static int totalInactiveCronActions = 0;
	/**
	 * Expected value of conf_version. A config with any other value triggers the old_config
	 * warning.
	 */
	public static int currentConfVersion = 6;
	/**
	 * Both arrays are filled by the background thread in onEnable and stay null until it finishes.
	 * background is a 1x1 JPEG and logoServer holds the raw bytes of res/server_logo.png.
	 */
	public static byte[] background;
	public static byte[] logoServer;
	/**
	 * True only when a plugin named dynmap is loaded. dynmapPort comes either from that plugin's
	 * configuration.txt or from this plugin's dynmap_port key.
	 */
	public static boolean dynmapAvariable;
	public static int dynmapPort;
	public static SocketAcceptListening socketListener;

	/**
	 * ANSI escape sequences used to colour console output. The capture code strips them again with
	 * a regex before caching.
	 */
	public static final String ANSI_RESET = "\u001B[0m";
	public static final String ANSI_BLACK = "\u001B[30m";
	public static final String ANSI_RED = "\u001B[31m";
	public static final String ANSI_GREEN = "\u001B[32m";
	public static final String ANSI_YELLOW = "\u001B[33m";
	public static final String ANSI_BLUE = "\u001B[34m";
	public static final String ANSI_PURPLE = "\u001B[35m";
	public static final String ANSI_CYAN = "\u001B[36m";
	public static final String ANSI_WHITE = "\u001B[37m";

	@Override
	public void onEnable() {
		// Set first so code reached from the rest of onEnable can use the static instance.
		instance = this;
		//Load the config
		this.saveDefaultConfig();
		// Defaults from the bundled config.yml back every getter below. conf_version defaults to
		// -1, so a file without that key is reported as outdated at the version check.
		FileConfiguration conf = this.getConfig();
		setDefaultConfig(conf);
		this.saveConfig();
		// Absolute data folder path with a trailing slash. Every file path below is built by
		// string concatenation on it.
		confDir= getDataFolder().getAbsolutePath()+"/";

		username = conf.getString("username");
		port = conf.getInt("port",25563);
		lang = conf.getString("lang","en");
		password = conf.getString("password");
		allowsStop = conf.getBoolean("allowsStop",true);
		allowsOp = conf.getBoolean("allowsOpManager",false);
		debug = conf.getBoolean("debug",false);
		offlineChatPrefix = conf.getString("chat_offline_prefix");
		enableFTP = conf.getBoolean("enable_ftp");
		ftpPort = conf.getInt("ftp_port");
		enableWebcomeMsg = conf.getBoolean("enable_welcome_msg");
		List<String> list = conf.getStringList("welcome_msg");
		// An empty welcome_msg list yields a zero-length array.
		welcomeMsg = list.toArray(new String[0]);
		checkUpdate = conf.getBoolean("check_update");
		doUpdate = conf.getBoolean("download_update");

		skinServer = conf.getString("skin_server");

		//Extra conf
		enableWebsite = conf.getBoolean("enable_website");
		websiteAddr = conf.getString("website_addr");
		
		enableYoutube = conf.getBoolean("enable_youtube_channel");
		youtubeAddr = conf.getString("youtube_channel_addr");
		
		enableDailymotion = conf.getBoolean("enable_dailymotion");
		dailymotionAddr = conf.getString("dailymotion_addr");
		
		enableGooglePlus = conf.getBoolean("enable_google_plus");
		googlePlusAddr = conf.getString("google_plus_addr");
		
		enableFacebook = conf.getBoolean("enable_facebook_page");
		facebookAddr = conf.getString("facebook_page_addr");
		
		enableTwitter = conf.getBoolean("enable_twitter_page");
		twitterAddr = conf.getString("twitter_page_addr");

		userLoginDB = new UserLoginDB();
		// A language load failure is swallowed, and its trace is printed only in debug, so startup
		// continues without it.
		try{
			Language.load(this);
		}catch(Exception e){
			if(debug)e.printStackTrace();
		}
		//Permissions
		File permFile = new File(confDir+"permissions.yml");
		// The bundled permissions.yml is copied only when absent, so edits to the file survive
		// restarts. A copy failure is ignored and PermissionsManager is still created.
		if(!permFile.exists()){
			try(InputStream ips = getResource("permissions.yml")){
				Files.copy(ips, permFile.toPath());
			}catch(Exception ex){
				if(debug)ex.printStackTrace();
			}
		}
		
		permissionManager = new PermissionsManager();
		
		//Cron action
		File cronFile = new File(confDir+"cron.yml");
		if(!cronFile.exists()){
			try(InputStream ips = getResource("cron.yml")){
				Files.copy(ips, cronFile.toPath());
			}catch(Exception ex){
				if(debug)ex.printStackTrace();
			}
		}
		
		// Reset before counting so a re-enable starts the finished count from zero.
		totalInactiveCronActions = 0;
		activeCronActions.clear();
		inactiveCronActions.clear();
		Configuration cronConfig = YamlConfiguration.loadConfiguration(cronFile);
		// Each entry under cron is a map parsed by CronAction.fromMap, and a bad entry is skipped
		// without stopping the rest. For example, three valid entries with one finished make the
		// message show 3 total, 2 active and 1 inactive.
		if(cronConfig.contains("cron")){
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> cronList = (List<Map<String, Object>>) cronConfig.get("cron");
			for(Map<String, Object> cronMap : cronList){
				try{
					CronAction action = CronAction.fromMap(cronMap);
					if(!action.finished){
						activeCronActions.add(action);
					}else{
						inactiveCronActions.add(action);
						totalInactiveCronActions++;
					}
				}catch(Exception ex){
					if(debug)ex.printStackTrace();
				}
			}
		}
		areInactiveCronActionsLoaded = true;
		
		System.out.println(ANSI_GREEN+Language.translate("cron_action_loaded", activeCronActions.size()+totalInactiveCronActions, activeCronActions.size(), totalInactiveCronActions)+ANSI_RESET);
		
		//Background
		new Thread(){
			public void run(){
				File dir = new File(confDir+"res/");
				if(!dir.exists()){
					dir.mkdirs();
				}
				// Only server_logo.png is extracted, and index 0 is read back below as the logo.
				String[] files = {"server_logo.png"};
				for(int i = 0; i < files.length; i++){
					File file = new File(confDir+"res/"+files[i]);
					if(!file.exists()){
						try(InputStream ips = getResource(files[i])){
							Files.copy(ips, file.toPath());
						}catch(Exception ex){
							if(debug)ex.printStackTrace();
						}
					}
				}
				
				File logoFile = new File(confDir+"res/"+files[0]);
				try(FileInputStream stream = new FileInputStream(logoFile)) {
					logoServer = new byte[(int) logoFile.length()];
					stream.read(logoServer);
				} catch (IOException ex) {
					if(debug)ex.printStackTrace();
				}
				
				// The only pixel of a one-bit 1x1 image is set to 0, and the image is then encoded
				// as JPEG into memory.
				BufferedImage back = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
				back.setRGB(0, 0, 0); // black
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					ImageIO.write(back, "jpg", baos);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				background = baos.toByteArray();
			}
		}.start();

		// Only a warning is printed. The outdated config is still used, with bundled defaults
		// answering any missing key.
		if(conf.getInt("conf_version") != currentConfVersion){
			System.out.println(ANSI_RED+Language.translate("old_config")+ANSI_RESET);
		}

		// The listener runs on its own thread with the per-load salt, and onDisable closes its
		// socket.
		socketListener = new SocketAcceptListening(port, salt);
		new Thread(socketListener).start();
		this.getServer().getPluginManager().registerEvents(this, this);
		
		// The server logger keeps its handlers after this plugin is disabled, so attaching only on
		// first load stops a second handler from caching and sending every line twice.
		if(!hasAlreadyBeenLoaded){
			Bukkit.getServer().getLogger().addHandler(new Handler() {
				@Override public void publish(LogRecord record){
					
					String line = record.getMessage();
					// Strips colour sequences such as ESC[0;32m so the cache and clients receive
					// plain text.
					line = line.replaceAll("\u001B\\[[;\\d]*m", "");
					consoleCache.addConsoleMessage(line);
					Main.sendPacketToAllAndroid(new PacketConsole(new String[]{line}, false));
					
				}
				@Override public void flush() {}
				@Override public void close() throws SecurityException {}
			});
		}
		
		// The value auto reads webserver-port from dynmap's own configuration.txt, and any other
		// value is read as the port number. In both branches the dynmap plugin must be loaded,
		// otherwise dynmapAvariable becomes false.
		if(conf.getString("dynmap_port").equals("auto")){
			Plugin dynmap = Bukkit.getPluginManager().getPlugin("dynmap");
			if(dynmap != null){
				dynmapAvariable = true;
				YamlConfiguration dynConf = YamlConfiguration
						.loadConfiguration(new File(dynmap.getDataFolder().getAbsolutePath() + "/configuration.txt"));
				dynmapPort = dynConf.getInt("webserver-port");
				System.out.println(ANSI_GREEN+Language.translate("dynmap_found",dynmapPort)+ANSI_RESET);
			}else{
				dynmapAvariable = false;
			}
		}else{
			Plugin dynmap = Bukkit.getPluginManager().getPlugin("dynmap");
			if(dynmap != null){
				dynmapAvariable = true;
				dynmapPort = conf.getInt("dynmap_port");
				System.out.println(ANSI_GREEN+Language.translate("dynmap_found",dynmapPort)+ANSI_RESET);
			}else{
				dynmapAvariable = false;
			}
		}

		chatCache.addChatMessage("Chat initialized !", "Server");
		if(!hasAlreadyBeenLoaded){
			// stdout capture: System.out is replaced by a tee that writes both to the original
			// stream and into a pipe, and this thread reads the pipe line by line into the console
			// cache and out to clients. The original stream is kept in out so each rebuild tees
			// from it rather than from a previous tee.
			new Thread() {
				public void run() {
					OutputStream out = System.out;
					// When the pipe throws an IOException, the catch leaves this loop running, so
					// the tee and pipe are rebuilt with fresh streams.
					while (true) {
						try {
							PipedOutputStream captureStream = new PipedOutputStream();
							OutputStream outputTee = new TeeOutputStream(out, captureStream);
							PrintStream printTee = new PrintStream(outputTee);

							System.setOut(printTee);

							InputStream captureInputStream = new PipedInputStream(captureStream);

							Reader captureReader = new InputStreamReader(captureInputStream);

							captureBuffered = new BufferedReader(captureReader, 2048);

							while (true) {
								// Blocks until a full line has been written through the tee.
								String line = captureBuffered.readLine();
								line = line.replaceAll("\u001B\\[[;\\d]*m", "");
								consoleCache.addConsoleMessage(line);
								Main.sendPacketToAllAndroid(new PacketConsole(new String[]{line}, false));
							}
						} catch (IOException ex) {
							if (debug)
								System.out.println(Language.translate("stream_broken"));
						}
					}
				}
			}.start();
		}
		//for ftp
		if (enableFTP && !hasAlreadyBeenLoaded) {
			FtpServerFactory serverFactory = new FtpServerFactory();
			ListenerFactory factory = new ListenerFactory();
			factory.setPort(ftpPort);
			serverFactory.addListener("default", factory.createListener());
			File userStore = new File(confDir+"ftp_user.properties");
			// The user store is created empty if needed and marked for deletion at normal JVM
			// exit, so the random FTP account does not outlive the process in that file.
			if (!userStore.exists()) {
				try {
					userStore.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			userStore.deleteOnExit();
			PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
			userManagerFactory.setFile(userStore);
			// The password is stored through SaltedPasswordEncryptor, and the single user gets
			// write permission with the JVM working directory as home.
			userManagerFactory.setPasswordEncryptor(new SaltedPasswordEncryptor());
			UserManager um = userManagerFactory.createUserManager();
			BaseUser user = new BaseUser();
			user.setName(ftpUser);
			user.setPassword(ftpPass);
			user.setHomeDirectory("./");
			List authorities = new ArrayList();
			authorities.add(new WritePermission());
			user.setAuthorities(authorities);
			try {
				um.save(user);
			} catch (FtpException ex) {
				ex.printStackTrace();
			}
			serverFactory.setUserManager(um);
			FtpServer server = serverFactory.createServer();
			try {
				// A start failure is reported in red but does not stop the rest of onEnable.
				server.start();
				System.out.println(ANSI_GREEN + Language.translate("ftp_started", ftpPort) + ANSI_RESET);
			} catch (FtpException | FtpServerConfigurationException ex) {
				// A port that cannot be bound comes as FtpServerConfigurationException.
				if (debug)
					ex.printStackTrace();
				System.out.println(ANSI_RED + Language.translate("ftp_can't_start", ftpPort) + ANSI_RESET);
			}
		}
		//Alias
		alias.clear();
		File aliasFile = new File(confDir+"alias.yml");
		if(aliasFile.exists()){
			YamlConfiguration aliasConf = YamlConfiguration.loadConfiguration(aliasFile);
			List<String> strings = aliasConf.getStringList("alias");
			for(String line : strings){
				String[] set = line.split(":",2);
				if(set.length == 2){
					alias.put(set[0], set[1]);
				}
			}
		}else{
			try(InputStream ips = getResource("alias.yml")){
				Files.copy(ips, aliasFile.toPath());
			}catch(Exception ex){
				if(debug)ex.printStackTrace();
			}
		}

		//Updater
		if(checkUpdate){
			try{
				Updater updater = new Updater(this,80303,this.getFile(),doUpdate?Updater.UpdateType.DEFAULT:Updater.UpdateType.NO_DOWNLOAD,true);
				if(updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE){
					getLogger().info(Language.translate("update_found", updater.getLatestName()));
				}else if(updater.getResult() == Updater.UpdateResult.SUCCESS){
					getLogger().info(Language.translate("update_done"));
				}
			}catch(Exception ex){
				if(debug)ex.printStackTrace();
			}
		}
		//Instance creation
		new CommandAliasGroup();
		new CommandRam();
		new CommandTPS();
		new CommandPassword();
		new CommandPermission();
		new CommandFTP();
		new CommandVersion();
		setupDatabase();

		//Task
		scheduler.scheduleSyncRepeatingTask(this, new Lag(), 100L, 1L);
		scheduler.scheduleSyncRepeatingTask(this, new PacketProgressRunnable(), 1L, 1L);
		scheduler.scheduleAsyncRepeatingTask(this, new StatsPlayerSaveRunnable(),1000L, 64800L);
		scheduler.scheduleAsyncRepeatingTask(this, new StatsRamSaveRunnable(),1000L, 64800L);
		scheduler.scheduleSyncRepeatingTask(this, Main::runDueCronActions, 20L, 20L);
		hasAlreadyBeenLoaded = true;
	}
	/**
	 * Probes each entity table with a row count. A PersistenceException from any probe is taken to
	 * mean the schema is absent, and installDDL is run.
	 */
	private void setupDatabase(){
		try{
			List<Class<?>> classes = getDatabaseClasses();
			for(Class cl : classes){
				this.getDatabase().find(cl).findRowCount();
			} 
		}catch(PersistenceException ex){
			System.out.println("Installing database for "+this.getDescription().getName()+" due to first time usage");
            installDDL();
        }
	}
	/**
	 * Entity classes for getDatabase, probed by setupDatabase in this order.
	 */
	public List<Class<?>> getDatabaseClasses(){
		List<Class<?>> list = new ArrayList<>();
		list.add(DBMaxConnectedLog.class);
		list.add(DBRegistredPlayersLog.class);
		list.add(DBBannedPlayersLog.class);
		list.add(DBWhitelistedPlayersLog.class);
		list.add(DBOpPlayersLog.class);
		list.add(DBRamUsedLog.class);
		list.add(DBChatSendLog.class);
		list.add(DBPlayerKilledLog.class);
		list.add(DBMonsterKilledLog.class);
		list.add(DBBrokenBLockLog.class);
		list.add(DBPlacedBLockLog.class);
		list.add(DBOnlineTimeLog.class);
		return list;
	}
	/**
	 * Only the socket is closed. The FTP server, log handlers and stdout tee stay in place, which
	 * is why hasAlreadyBeenLoaded keeps them from being created again.
	 */
	@Override
	public void onDisable() {
		socketListener.closeSocket();
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent event){
		Calendar calendar= Calendar.getInstance();
		String msg = String.format("[%sh %s] [%s] %s",calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), event.getPlayer().getName(), event.getMessage());

		chatCache.addChatMessage(msg, event.getPlayer().getName());
		scheduler.scheduleAsyncDelayedTask(this,new StatsChatIncrements());
	}
	@EventHandler
	public void onLogin(PlayerJoinEvent event){
		Packet.sendPlayersOnlineList(null, true);

		if(enableWebcomeMsg && event.getPlayer().hasPermission("bs.setpass")){
			event.getPlayer().sendMessage(welcomeMsg);
		}

		chatCache.addChatMessage(Language.translate("player_logged", event.getPlayer().getName()), "Server");
		//Stats
		scheduler.scheduleAsyncDelayedTask(this, new StatsPlayerConnectedOnLogin());
	}
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		Packet.sendPlayersOnlineList(null, true);
		chatCache.addChatMessage(Language.translate("player_unlogged", event.getPlayer().getName()), "Server");
	}
	@EventHandler
	public void onBlockPlaced(BlockPlaceEvent event){
		// Only the numeric type id is read here, on the event thread, so the async task needs no
		// Bukkit objects.
		int blockID = event.getBlock().getTypeId();
		scheduler.scheduleAsyncDelayedTask(this, new StatsBlockPlaced(blockID));
	}
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event){
		int blockID = event.getBlock().getTypeId();
		scheduler.scheduleAsyncDelayedTask(this, new StatsBlockBroken(blockID));

	}
	@EventHandler
	public void onDeath(EntityDeathEvent event){
		// Any entity death that is not a player's counts as a mob kill.
		if(event.getEntityType() == EntityType.PLAYER){
			scheduler.scheduleAsyncDelayedTask(this, new StatsPlayerKilled());

		}else{
			scheduler.scheduleAsyncDelayedTask(this, new StatsMobKilled());

		}
	}
	@EventHandler
	public void onPreCommand(PlayerCommandPreprocessEvent event){
		for(Map.Entry<String, String> entry : alias.entrySet()){
			String cmd = event.getMessage().substring(1);
			// The alias is the whole command name, not the start of a longer one.
			if(cmd.equals(entry.getKey()) || cmd.startsWith(entry.getKey()+" ")){
				String extraArgs = cmd.substring(entry.getKey().length());

				String finalCmd;
				// With placeholders, {{args}} gets the text after the prefix, leading space
				// included, and {{argN}} gets the Nth space-separated word. Example: alias tp:tp
				// {{arg1}} {{name}} with /tp Bob from Steve runs "tp Bob Steve". Without
				// placeholders the rest is appended: g:gamemode with /g 1 runs "gamemode 1".
				if(entry.getValue().contains("{{arg")){
					finalCmd = entry.getValue().replace("{{args}}", extraArgs);

					String[] args = cmd.split(" ");
					for(int i = 1; i < args.length; i++){
						finalCmd = finalCmd.replace("{{arg"+i+"}}", args[i]);
					}
				}else{
					finalCmd = entry.getValue()+extraArgs;
				}
				finalCmd = finalCmd.replace("{{name}}", event.getPlayer().getName());
				Bukkit.dispatchCommand(event.getPlayer(), finalCmd);

				event.setCancelled(true);
				// One alias runs for one typed command.
				break;
			}
		}
	}
	/**
	 * Send a packet to the selected username android<br>
	 * Note : Multiple android recieve the packet, if <@link>AndroidProfil</@link> using the same username
	 * @param packet
	 * @param username
	 */
	public static void sendPacketToAndroid(Packet packet, String username) {
		// Matches on the exact username and sends through each profile's emission channel, so
		// every device logged in under that name gets the packet.
		for (AndroidProfil p : AndroidProfil.profils)
			if (p.username.equals(username)) {
				p.emission.sendPacket(packet);
			}
	}

	/**
	 * Called from the logger handlers and the capture thread for every console line, so it runs on
	 * whatever thread produced that line.
	 */
	public static void sendPacketToAllAndroid(Packet packet) {
		for (AndroidProfil p : AndroidProfil.profils)
			p.sendPacket(packet);
	}

	/**
	 * arb only prints a notice. For bs, a registered first argument runs that CommandExec with the
	 * remaining arguments if the sender has its permission, and otherwise help is shown. Returning
	 * false for other names lets Bukkit print the usage.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("arb")) {
			sender.sendMessage("AndroidRemoteBukkit becomes BukkitStream! Use 'bs' prefix for commands and permissions");
		}else if (cmd.getName().equalsIgnoreCase("bs")) {
			if (args.length > 0){
				if(commands.containsKey(args[0])){
					CommandExec exec = commands.get(args[0]);
					if(sender.hasPermission(exec.getPermission())){
						exec.run(sender, cmd, label, removeFirstIndex(args));
					}else{
						sender.sendMessage("\u00a74 You don't have permission <"+exec.getPermission()+">");
					}
				}else{
					sendHelp(sender);
				}
			}
			else
				sendHelp(sender);
			return true;
		} 
		return false;
	}

	/**
	 * Help lines follow HashMap iteration order, so their order is not fixed.
	 */
	private void sendHelp(CommandSender sender) {
		sender.sendMessage("\u00a79 =-=-=-=-= Bukkit Stream Help =-=-=-=-=");
		Set<Map.Entry<String,CommandExec>> set = commands.entrySet();
		
		for(Map.Entry<String,CommandExec> exec : set){
			sender.sendMessage(exec.getValue().getHelp());
		}

		sender.sendMessage("\u00a79 =-=-=-=-= Bukkit Stream Help =-=-=-=-=");
	}


	//Simply remove the first index of the string array
	private String[] removeFirstIndex(String[] array){
		// Expects at least one element, which onCommand ensures by calling it only when
		// args.length > 0. Example: {set, a, b} becomes {a, b}.
		String[] out = new String[array.length-1];
		for(int i = 0; i < out.length;i++){
			out[i] = array[i+1];
		}
		return out;
	}

	private void setDefaultConfig(FileConfiguration conf){
		// conf_version in the bundled defaults is overwritten with -1, so only a value written in
		// the user's own file can equal currentConfVersion.
		try(InputStream defConfigStream = this.getResource("config.yml")){
			if (defConfigStream != null) {
				YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
				defConfig.set("conf_version", -1);
				conf.setDefaults(defConfig);
			}
		}catch(Exception ex){
			if(debug)ex.printStackTrace();
		}
	}

	/**
	 * String.valueOf turns a null name or message into the text null instead of failing.
	 */
	public static String formatOfflineMessage(String msg, String name){
		// Quote the replacements so '$' and '\' in names or messages are inserted literally
		return offlineChatPrefix.replaceAll("\\{\\{name\\}\\}", Matcher.quoteReplacement(String.valueOf(name)))
				.replaceAll("\\{\\{message\\}\\}", Matcher.quoteReplacement(String.valueOf(msg)));
	}
	/**
	 * Returns the SHA-512 of the password followed by the per-load salt as 128 uppercase hex
	 * characters, or null if the digest fails. getBytes uses the platform default charset.
	 */
	public static String hashPass(String pass){
		try{
			byte[] bytes = MessageDigest.getInstance("SHA-512").digest((pass+salt).getBytes());
			return bytesToHex(bytes);
		}catch(Exception ex){
			if(debug)ex.printStackTrace();
		}
		return null;
	}
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two digits, high nibble first, from hexArray. For example, 0xAF gives AF,
	 * and the byte -1 masked to 255 gives FF.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	/**
	 * Draws ten characters from 36 lowercase letters and digits with SecureRandom, giving 36^10,
	 * about 3.66e15, possible strings.
	 */
	public static String getSalt(){
		SecureRandom r = new SecureRandom();
		String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
		String salt = "";
		for(int i = 0; i < 10; i++){
			salt += alphabet.charAt(r.nextInt(alphabet.length()));
		}
		return salt;
	}
	/**
	 * Runs once each active cron action whose time has come: it is marked finished and moves to
	 * inactiveCronActions, and cron.yml is written back.
	 */
	public static void runDueCronActions(){
		boolean ran = false;
		for(CronAction action : new ArrayList<CronAction>(activeCronActions)){
			if(action.getNextExecuteTime() <= System.currentTimeMillis()){
				action.finished = true;
				activeCronActions.remove(action);
				inactiveCronActions.add(action);
				totalInactiveCronActions++;
				ran = true;
				try{
					action.run();
				}catch(Exception ex){
					if(debug)ex.printStackTrace();
				}
			}
		}
		if(ran){
			saveCronActions();
		}
	}
	/**
	 * Writes the active and the finished cron actions into the cron list of cron.yml.
	 */
	public static void saveCronActions(){
		File cronFile = new File(confDir+"cron.yml");
		YamlConfiguration cronConf = YamlConfiguration.loadConfiguration(cronFile);
		List<Map> list = new ArrayList<Map>();
		for(CronAction action : activeCronActions){
			list.add(action.writeToMap());
		}
		for(CronAction action : inactiveCronActions){
			list.add(action.writeToMap());
		}
		cronConf.set("cron", list);
		try {
			cronConf.save(cronFile);
		} catch (IOException ex) {
			if(debug)ex.printStackTrace();
		}
	}
	/**
	 * Loads the existing file first so other keys in alias.yml are kept. Then it replaces the
	 * alias list with key:value lines that the first-colon split in onEnable reads back the same
	 * way.
	 */
	public static void saveAlias(){
		File aliasFile = new File(confDir+"alias.yml");
		YamlConfiguration aliasConf = YamlConfiguration.loadConfiguration(aliasFile);
		List<String> list = new ArrayList<String>();
		for(Map.Entry<String, String> entry : alias.entrySet()){
			list.add(entry.getKey()+":"+entry.getValue());
		}
		aliasConf.set("alias", list);
		try {
			aliasConf.save(aliasFile);
		} catch (IOException ex) {
			if(debug)ex.printStackTrace();
		}
	}

}
