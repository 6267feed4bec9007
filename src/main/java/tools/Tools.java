/*
 * Static helpers used across the app. The network and animation helpers wrap Android services.
 * bbcode rewrites server markup in two passes: regex replacements first, then a Matcher loop for
 * sizes. The form checks return booleans, except the porting date check, which returns either a
 * fixed OK token or the error text to show. All date checks parse strictly, so an out-of-range day
 * or month fails instead of rolling over.
 */
package tools;

import java.io.File;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.akeo.akeolib2.R;

/**
 * Static helpers: network state, opening animation, BBCode to HTML, local ids, folder removal and
 * the checks of the customer and contract forms.
 */
public class Tools {

	/**
	 * Shared generator for the random part of GetUniqueId.
	 */
	private static final Random random = new Random();

	/** true when a data connection is up. */
	public static boolean isNetworkConnected(Context context) {
		// A null context or a missing service counts as offline rather than throwing.
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/** Plays the opening animation on a view that has just been shown. Visibility is left as is. */
	public static void anime(Context context, View view) {
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade));
	}

	/**
	 * BBCode of the server to HTML for Html.fromHtml: [b] [i] [u] [s], [br], [color=x], [url] and
	 * [url=x], [size=n] (HTML scale 1..7, 3 = normal: bigger gives <big>, smaller <small>, as
	 * Html.fromHtml ignores font sizes). HTML already in the text is kept. null gives "".
	 */
	public static String bbcode(String text) {
		if (text == null)
			return "";
		// url and size tags are replaced only together with their closing tag, otherwise they stay
		// as written. b, i, u, s and color tags are replaced one by one, closed or not. The (?s)
		// flag lets link text span several lines.
		String html = text
				.replaceAll("(?i)\\[(/?)(b|i|u|s)\\]", "<$1$2>")
				.replaceAll("(?i)\\[br\\s*/?\\]", "<br/>")
				.replaceAll("(?i)\\[color=[\"']?([#\\w]+)[\"']?\\]", "<font color=\"$1\">")
				.replaceAll("(?i)\\[/color\\]", "</font>")
				.replaceAll("(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>")
				.replaceAll("(?is)\\[url=[\"']?([^\\]\"']*)[\"']?\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>");

		// A loop is needed because the tag depends on the number: [size=5]x[/size] gives
		// <big>x</big>, [size=1]x[/size] gives <small>x</small>, and [size=3]x[/size] gives just
		// x.
		Matcher matcher = Pattern.compile("(?is)\\[size=[\"']?(\\d+)[\"']?\\](.*?)\\[/size\\]").matcher(html);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			int size = Integer.parseInt(matcher.group(1));
			String tag = size > 3 ? "big" : size < 3 ? "small" : null;
			String replacement = tag == null ? matcher.group(2) : "<" + tag + ">" + matcher.group(2) + "</" + tag + ">";
			// quoteReplacement stops a $ or backslash in the text from being read as a group
			// reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/** Deletes a folder and all it holds. Nothing happens when it does not exist. */
	public static void DeleteDirectory(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and only delete runs.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child);
		// Children are deleted first because File.delete only removes an empty folder.
		file.delete();
	}

	/**
	 * Local id of a record not yet synchronised: device ANDROID_ID, time in ms and a random part,
	 * all hexadecimal, joined with '-' (safe in a folder name).
	 */
	public static String GetUniqueId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Example: a time of 255 ms and a random value of 10 give "ff-a". The random value is
		// below 0x10000, so its part has at most 4 hex digits.
		String id = Long.toHexString(System.currentTimeMillis()) + "-" + Integer.toHexString(random.nextInt(0x10000));
		// Without an ANDROID_ID, the id is only the time and random parts.
		return androidId != null ? androidId + "-" + id : id;
	}

	/** true for a real date written dd/MM/yyyy. */
	public static boolean validateDate(String date) {
		// The regex requires two-digit day and month and a four-digit year, because
		// SimpleDateFormat alone would also accept a one-digit day or month.
		return date.matches("\\d{2}/\\d{2}/\\d{4}") && isValidDate(date, "dd/MM/yyyy");
	}

	/** true when the whole text is a real date in the given format (no lenient roll-over). */
	public static boolean isValidDate(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// Parsing with a ParsePosition returns null instead of throwing. The index check rejects a
		// valid date followed by extra characters.
		return sdf.parse(date, position) != null && position.getIndex() == date.length();
	}

	/** true when the birth date (dd/MM/yyyy) makes the person 18 or more today. */
	public static boolean isValideMajorDate(String birthDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		sdf.setLenient(false);
		// Unlike isValidDate, characters after the date are ignored here.
		Date birth = sdf.parse(birthDay, new ParsePosition(0));
		if (birth == null)
			return false;
		Calendar majority = Calendar.getInstance();
		majority.setTime(birth);
		majority.add(Calendar.YEAR, 18);
		// Someone whose 18th birthday is today counts as of age, because that birthday at midnight
		// is not after now. For a 29 February birth, Calendar.add moves the day to 28 February in
		// a non-leap year.
		return !majority.after(Calendar.getInstance());
	}

	/** E-mail syntax check. An empty address is not valid. */
	public static boolean isVvalidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * IBAN check (ISO 13616): country code, 2 check digits and an alphanumeric account part of the
	 * country's length (27 characters in all for FR); the number, with its first 4 characters moved
	 * to the end and letters turned to 10..35, must give 1 modulo 97.
	 */
	public static boolean isValidIban(String iban) {
		// Upper-casing first lets lower-case input pass. Spaces are not removed, so an IBAN typed
		// in groups fails the pattern.
		iban = iban.toUpperCase();
		if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}"))
			return false;
		if (iban.startsWith("FR") && iban.length() != 27)
			return false;
		// Example: for an IBAN starting FR76, those four characters move to the end, and F and R
		// become 15 and 27, so the digit string ends with 152776.
		String rearranged = iban.substring(4) + iban.substring(0, 4);
		StringBuilder digits = new StringBuilder();
		for (char c : rearranged.toCharArray())
			digits.append(Character.digit(c, 36));
		// BigInteger is needed because the digit string can run past 30 digits, far beyond a long.
		return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}

	/** French mobile number: 10 digits starting with 06 or 07. */
	public static boolean isValidPhoneNumber(String phoneNumber) {
		// Spaces, dots and an international prefix are not accepted.
		return phoneNumber.matches("0[67]\\d{8}");
	}

	private static final String RIO_ORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+";

	/**
	 * RIO (relevé d'identité opérateur) of a French mobile number, as defined for number
	 * portability: 2 characters operator code, 1 character contract type (P = particulier,
	 * E = entreprise), 6 characters customer reference, 3 characters key. The key is computed over
	 * the 9 first characters followed by the 10 digits of the number, each character taken as its
	 * position v in "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+":
	 * a = (a + v) % 37, b = (2b + 5v) % 37, c = (4c + 7v) % 37, key = order[a] order[b] order[c].
	 */
	public static boolean isValidRio(String rio, String phoneNumber) {
		rio = rio.toUpperCase();
		if (!rio.matches("[0-9A-Z]{2}[PE][0-9A-Z]{6}[0-9A-Z+]{3}") || !phoneNumber.matches("\\d{10}"))
			return false;
		String data = rio.substring(0, 9) + phoneNumber;
		int a = 0, b = 0, c = 0;
		for (int i = 0; i < data.length(); i++) {
			// After the pattern checks, every character is in RIO_ORDER, so v is never -1.
			int v = RIO_ORDER.indexOf(data.charAt(i));
			a = (a + v) % 37;
			b = (2 * b + 5 * v) % 37;
			c = (4 * c + 7 * v) % 37;
		}
		String key = "" + RIO_ORDER.charAt(a) + RIO_ORDER.charAt(b) + RIO_ORDER.charAt(c);
		return rio.substring(9).equals(key);
	}

	/** Earliest porting: this many working days (Monday to Friday) after today. */
	private static final int PORTABILITY_MIN_WORKING_DAYS = 3;
	/** Latest porting: this many calendar days after today. */
	private static final int PORTABILITY_MAX_DAYS = 60;

	/**
	 * Checks the wished porting date. Rule chosen here: not before today + 3 working days
	 * (Saturdays and Sundays not counted, public holidays not handled) and not after today + 60
	 * days. Returns "portabilityDateOk" when valid, else the message to show.
	 */
	public static String isValidePortabilityDate(Date portabilityDate) {
		Calendar earliest = Calendar.getInstance();
		earliest.set(Calendar.HOUR_OF_DAY, 0);
		earliest.set(Calendar.MINUTE, 0);
		earliest.set(Calendar.SECOND, 0);
		earliest.set(Calendar.MILLISECOND, 0);
		Calendar latest = (Calendar) earliest.clone();
		// latest is midnight of the 60th day, so a time later on that day counts as after it and
		// is refused.
		latest.add(Calendar.DAY_OF_MONTH, PORTABILITY_MAX_DAYS);

		int workingDays = 0;
		// Counts forward from today at midnight and skips Saturdays and Sundays. Example: on a
		// Thursday, Friday, Monday and Tuesday count, so the earliest date is Tuesday at midnight.
		while (workingDays < PORTABILITY_MIN_WORKING_DAYS) {
			earliest.add(Calendar.DAY_OF_MONTH, 1);
			int day = earliest.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SATURDAY && day != Calendar.SUNDAY)
				workingDays++;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// Both bounds are compared as full instants. Any time on the earliest day passes, since it
		// is not before midnight of that day.
		if (portabilityDate.before(earliest.getTime()))
			return "La date de portabilité doit être au moins " + PORTABILITY_MIN_WORKING_DAYS
					+ " jours ouvrés après aujourd'hui (au plus tôt le " + sdf.format(earliest.getTime()) + ").";
		if (portabilityDate.after(latest.getTime()))
			return "La date de portabilité ne peut pas dépasser " + PORTABILITY_MAX_DAYS
					+ " jours après aujourd'hui (au plus tard le " + sdf.format(latest.getTime()) + ").";
		// Callers compare against this exact token to know the date was accepted.
		return "portabilityDateOk";
	}
}
