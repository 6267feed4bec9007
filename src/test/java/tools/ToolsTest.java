package tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import testsupport.AppTest;

/** The rules of the customer form: birthday format, age of majority, e-mail. */
public class ToolsTest extends AppTest {

	@Test
	public void customerFormRulesDateMajorityAndEmail() {
		assertTrue(Tools.validateDate("14/07/1985"));
		assertFalse(Tools.validateDate("1985-07-14"));
		assertFalse(Tools.validateDate("4/7/1985"));
		assertFalse(Tools.validateDate("31/02/1985"));
		assertTrue(Tools.isValidDate("29/02/2000", "dd/MM/yyyy"));
		assertFalse(Tools.isValidDate("29/02/2001", "dd/MM/yyyy"));
		assertFalse(Tools.isValidDate("14/07/1985 x", "dd/MM/yyyy"));

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Calendar eighteen = Calendar.getInstance();
		eighteen.add(Calendar.YEAR, -18);
		assertTrue("18 today", Tools.isValideMajorDate(format.format(eighteen.getTime())));
		eighteen.add(Calendar.DAY_OF_MONTH, 1);
		assertFalse("18 tomorrow", Tools.isValideMajorDate(format.format(eighteen.getTime())));

		assertTrue(Tools.isVvalidEmail("jean.dupont@example.com"));
		assertFalse(Tools.isVvalidEmail("jean.dupont@"));
		assertFalse(Tools.isVvalidEmail("jean dupont@example.com"));
		assertFalse(Tools.isVvalidEmail(""));
	}
}
