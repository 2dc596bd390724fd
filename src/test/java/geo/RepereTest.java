/*
 * Checks Repere's pixel conversions, including saturation of far values, and PointLibre picking
 * and dragging, on one Repere: origin (100, 200), 50 and 25 pixels per unit.
 */
package geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RepereTest
{
	Repere R=new Repere(100, 200, 600, 400, 50, 25);

	@Test
	public void conversionsPixelsEtCoordonnees()
	{
		assertEquals(150, R.X(1));
		assertEquals(175, R.Y(1));
		// x(0)=(0-100)/50=-2 and y(0)=(200-0)/25=8.
		assertEquals(-2, R.x(0), 0);
		assertEquals(8, R.y(0), 0);
		for (int X=0; X<600; X+=7)
			assertEquals(X, R.X(R.x(X)));
		// une valeur infinie ou lointaine reste hors de l'ecran
		for (double v : new double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, 1e12, -1e12})
		{
			assertTrue(R.X(v)<0 || R.X(v)>=600);
			assertTrue(R.Y(v)<0 || R.Y(v)>=400);
		}
	}

	@Test
	public void pointLibrePrisEtDeplace()
	{
		PointLibre I=new PointLibre(1, 1);
		assertTrue(I.zone(152, 173, R));
		// Column 160 is 10 pixels from the point's column 150, beyond RAYON.
		assertFalse(I.zone(160, 175, R));
		I.bouge(200, 150, R);	// pas pris : il reste
		assertEquals(1, I.x, 0);
		I.deplace=true;
		// Moving to (200, 150) gives x=(200-100)/50=2 and y=(200-150)/25=2.
		I.bouge(200, 150, R);
		assertEquals(2, I.x, 0);
		assertEquals(2, I.y, 0);
	}
}
