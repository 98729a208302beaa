package watchserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the watch platform server that commands the watches: the state that server keeps,
 * here in memory. Accounts, watches (holders) and contacts that are not app users share one id
 * counter, so an id names one person or watch holder (the face image key).
 */
public class State {

	/** A family holds at most this many contacts. */
	public static final int MAX_CONTACTS = 10;
	/** A watch holds at most this many fences. */
	public static final int MAX_FENCES = 10;

	private int nextId = 1;

	public final Map<Integer, Account> accounts = new LinkedHashMap<>();
	public final Map<Integer, Watch> watches = new LinkedHashMap<>();
	public final Map<Integer, Group> groups = new LinkedHashMap<>();
	public final Map<Integer, Request> requests = new LinkedHashMap<>();
	public final Map<Integer, Fence> fences = new LinkedHashMap<>();
	/** Voice messages: recordId 0 is the parent-watch chat, others belong to a LiaoBa chat. */
	public final Map<Integer, Voice> voices = new LinkedHashMap<>();
	public final Map<Integer, Chat> chats = new LinkedHashMap<>();
	public final Map<Integer, Feedback> feedbacks = new LinkedHashMap<>();
	public final Map<Integer, Share> shares = new LinkedHashMap<>();
	/** Push messages not yet fetched, by user id. */
	public final Map<Integer, List<Map<String, Object>>> pushes = new LinkedHashMap<>();
	/** Face images by user or holder id. */
	public final Map<Integer, byte[]> avatars = new LinkedHashMap<>();
	/** Session token to user id. */
	public final Map<String, Integer> tokens = new LinkedHashMap<>();
	/** Tokens taken over by a later login of the same account. */
	public final Set<String> replaced = new HashSet<>();
	/** SMS codes sent, by "phone/type". */
	public final Map<String, String> smsCodes = new LinkedHashMap<>();
	/** Addresses a password link was mailed to. */
	public final List<String> mails = new ArrayList<>();
	public String version;
	public byte[] apk;
	public String promoUrl;

	public static class Account {
		public int id;
		public String phone = "";
		public String email = "";
		/** As the app sends it (AES text); compared as given. */
		public String password;
		public String name = "";
		public int sex;
		public String birthday = "";
		public String createDate;
		public String token;
		public String chatStop = "";
	}

	public static class Watch {
		public int id;
		/** The child wearing the watch. */
		public int holderId;
		public int infoId;
		public int groupId;
		public String imei;
		public String sn;
		public String model;
		public String name = "";
		public String sex = "1";
		public String birthday = "";
		/** The watch's phone number. */
		public String number = "";
		public boolean online = true;
		public Place place;
		public final List<Place> track = new ArrayList<>();
		/** Steps per hour of each day. */
		public final Map<LocalDate, int[]> steps = new TreeMap<>();
		public final List<Song> songs = new ArrayList<>();
		/** Last setting per business name: {switchType, instruction}. */
		public final Map<String, String[]> settings = new LinkedHashMap<>();
		/** Everything the app sent to the watch, in order. */
		public final List<String> instructions = new ArrayList<>();
	}

	public static class Place {
		public double lat;
		public double lng;
		public String address;
		public String type;
		public long time;
	}

	public static class Song {
		public int id;
		public int type;
		public String name;
		public String createDate;
	}

	public static class Group {
		public int id;
		public int managerId;
		public String name;
		public String createDate;
		public final List<Member> members = new ArrayList<>();
	}

	public static class Member {
		public int userId;
		public String name = "";
		public String phone = "";
		public String userType = "";
		public String remarkName = "";
		public int sosSign;
	}

	/** A request to join a family: examineStatus "1" pending, "2" agreed, "3" refused. */
	public static class Request {
		public int id;
		public int userId;
		public int groupId;
		public String remarkName;
		public String userType;
		public String status = "1";
		public String createDate;
	}

	public static class Fence {
		public int id;
		public int deviceId;
		public int userId;
		public String name;
		public String location;
		public Integer radius;
		public String type;
		public String description;
		public boolean status;
		public boolean enter;
		public boolean leave;
		public String createDate;
	}

	/** source 1 watch, 2 phone. */
	public static class Voice {
		public int id;
		public int deviceId;
		public int userId;
		public int recordId;
		public int source;
		public int length;
		public long time;
		public byte[] amr;
	}

	/** A LiaoBa chat: status 0 asked, 1 agreed, 2 refused, 3 left. */
	public static class Chat {
		public int id;
		public int userId;
		public int deviceId;
		public int takerDeviceId;
		public int status;
		public long time;
	}

	public static class Feedback {
		public int id;
		public int parentId;
		public int userId;
		public String content;
		public String type;
		public long time;
	}

	/** A step share: type 1 day, 2 week, 3 month, over the days from..to. */
	public static class Share {
		public int id;
		public int userId;
		public int deviceId;
		public int type;
		public LocalDate from;
		public LocalDate to;
	}

	int next() {
		return nextId++;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The account whose phone or e-mail is the given login name. */
	Account byLogin(String login) {
		if (login == null || login.isEmpty()) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (login.equals(a.phone) || login.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	Watch byImei(String imei) {
		for (Watch w : watches.values()) {
			if (w.imei.equals(imei)) {
				return w;
			}
		}
		return null;
	}

	Watch byHolder(int holderId) {
		for (Watch w : watches.values()) {
			if (w.holderId == holderId) {
				return w;
			}
		}
		return null;
	}

	Watch byInfo(int infoId) {
		for (Watch w : watches.values()) {
			if (w.infoId == infoId) {
				return w;
			}
		}
		return null;
	}

	static Member member(Group g, int userId) {
		if (g != null) {
			for (Member m : g.members) {
				if (m.userId == userId) {
					return m;
				}
			}
		}
		return null;
	}

	/** The manager of the watch's family, or 0 for a watch nobody has bound. */
	int manager(Watch w) {
		Group g = groups.get(w.groupId);
		return g == null ? 0 : g.managerId;
	}

	List<Group> groupsOf(int userId) {
		List<Group> list = new ArrayList<>();
		for (Group g : groups.values()) {
			if (member(g, userId) != null) {
				list.add(g);
			}
		}
		return list;
	}

	List<Watch> watchesOf(int groupId) {
		List<Watch> list = new ArrayList<>();
		for (Watch w : watches.values()) {
			if (w.groupId == groupId) {
				list.add(w);
			}
		}
		return list;
	}

	/** The steps per hour of the day, created empty on first use. */
	static int[] hours(Watch w, LocalDate day) {
		return w.steps.computeIfAbsent(day, d -> new int[24]);
	}

	static int total(Watch w, LocalDate from, LocalDate to) {
		int sum = 0;
		for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
			int[] h = w.steps.get(d);
			if (h != null) {
				for (int n : h) {
					sum += n;
				}
			}
		}
		return sum;
	}
}
