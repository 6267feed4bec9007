package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The rules of Tools that step 4 of the contract wizard checks the bank and portability details with. */
public class ContractRulesTest {

	@Test
	public void ibanPhoneNumberRioAndPortabilityDate() throws Exception {
		assertTrue(Tools.isValidIban("FR7630006000011234567890189"));
		assertTrue(Tools.isValidIban("FR1420041010050500013M02606"));
		assertTrue(Tools.isValidIban("fr7630006000011234567890189"));
		assertTrue(Tools.isValidIban("DE89370400440532013000"));
		assertFalse(Tools.isValidIban("FR7630006000011234567890188"));
		assertFalse(Tools.isValidIban("FR763000600001123456789018"));
		assertFalse(Tools.isValidIban("FR76300060000112345678901-9"));

		assertTrue(Tools.isValidPhoneNumber("0612345678"));
		assertTrue(Tools.isValidPhoneNumber("0798765432"));
		assertFalse(Tools.isValidPhoneNumber("0112345678"));
		assertFalse(Tools.isValidPhoneNumber("061234567"));
		assertFalse(Tools.isValidPhoneNumber("06 12 34 56 78"));

		// Keys worked out once by hand from the rule in Tools.isValidRio's comment.
		assertTrue(Tools.isValidRio("01P123456FOT", "0612345678"));
		assertTrue(Tools.isValidRio("01p123456fot", "0612345678"));
		assertTrue(Tools.isValidRio("02EABC123W+O", "0798765432"));
		assertFalse(Tools.isValidRio("01P123456FOU", "0612345678"));
		assertFalse(Tools.isValidRio("01P123456FOT", "0612345679"));
		assertFalse(Tools.isValidRio("01X123456FOT", "0612345678"));
		assertFalse(Tools.isValidRio("01P123456FO", "0612345678"));

		// Earliest: the third working day after today; latest: today + 60 days.
		Calendar earliest = today();
		for (int working = 0; working < 3;) {
			earliest.add(Calendar.DAY_OF_MONTH, 1);
			if (earliest.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && earliest.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
				working++;
		}
		assertEquals("portabilityDateOk", Tools.isValidePortabilityDate(earliest.getTime()));
		assertEquals("portabilityDateOk", Tools.isValidePortabilityDate(inDays(60)));
		String first = new SimpleDateFormat("dd/MM/yyyy").format(earliest.getTime());
		earliest.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("La date de portabilité doit être au moins 3 jours ouvrés après aujourd'hui (au plus tôt le " + first + ").",
				Tools.isValidePortabilityDate(earliest.getTime()));
		assertTrue(Tools.isValidePortabilityDate(inDays(61)).startsWith("La date de portabilité ne peut pas dépasser 60 jours"));
	}

	private static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Date inDays(int days) {
		Calendar c = today();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
