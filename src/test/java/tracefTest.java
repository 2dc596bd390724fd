/*
 * Drives the tracef panel through the window its main opens, and reaches its private analyse,
 * evaluate and computeCurve methods by reflection. Tests share the static tracef.R, so ferme
 * clears it after each one. Every read or change of panel state happens on the event thread
 * through invokeAndWait. attend polls a condition there until the asynchronous repaint has caught
 * up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import geo.Repere;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class tracefTest
{
	JFrame jf;		// fenetre ouverte par main
	tracef p;		// panneau de la fenetre

	// ---- utilisation de la fenetre ouverte par tracef.main --------------------------------

	void ouvre() throws Exception
	{
		tracef.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f.isShowing()) jf=(JFrame)f;
		// The panel is taken as the first child of the showing JFrame's content pane.
		p=(tracef)jf.getContentPane().getComponent(0);
		attend(() -> p.gw==p.getWidth() && p.gw>0);	// premier affichage fait
	}

	@After
	public void ferme()
	{
		// jf is still null in the tests that build a tracef without opening the window.
		if (jf!=null) jf.dispose();
		tracef.R=null;		// le repere partage est refait au prochain affichage
	}

	void attend(BooleanSupplier c) throws Exception
	// attend que la condition soit vraie sur le fil des evenements
	{
		// A one-slot array lets the lambda hand its result back.
		boolean [] vrai=new boolean[1];
		// Up to 100 tries 50 ms apart, about five seconds, before assertTrue fails the test.
		for (int i=0; i<100 && !vrai[0]; i++)
		{
			SwingUtilities.invokeAndWait(() -> vrai[0]=c.getAsBoolean());
			if (!vrai[0]) Thread.sleep(50);
		}
		assertTrue(vrai[0]);
	}

	void valide(TextField t, String s, Button ok) throws Exception
	// saisit s dans le champ et presse le bouton
	{
		SwingUtilities.invokeAndWait(() -> {
			t.setText(s);
			// The event is delivered on the event thread, so the handler has run by the time
			// valide returns.
			ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "Ok"));
		});
	}

	void souris(int id, int X, int Y) throws Exception
	{
		// Moves carry no modifiers; presses, drags and releases carry button 1 down, with a click
		// count of 1.
		SwingUtilities.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, id,
			System.currentTimeMillis(), id==MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
			X, Y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void demarrageTraceSinusEnBleu() throws Exception
	{
		ouvre();
		Repere R=tracef.R;
		int X=R.X(2);
		assertEquals("sin x", p.tf.getText());
		// At column X, Yf is expected to hold the row of sin 2.
		assertEquals(R.Y(Math.sin(2)), p.Yf[X]);
		assertEquals(Color.BLUE.getRGB(), ((BufferedImage)tracef.img).getRGB(X, p.Yf[X]));
		// The x axis row Y0 is expected in red at that column.
		assertEquals(Color.RED.getRGB(), ((BufferedImage)tracef.img).getRGB(X, R.Y0));
		assertEquals(R.X0+" "+R.Y0, p.tXYO.getText());
	}

	@Test
	public void formuleTraceeOuErreurDeSyntaxe() throws Exception
	{
		ouvre();
		Repere R=tracef.R;
		valide(p.tf, "x^2", p.ok);
		// At x=1.5, x^2 gives 2.25.
		attend(() -> p.Yf[R.X(1.5)]==R.Y(2.25));
		assertFalse(p.erreur);
		valide(p.tf, "foo x", p.ok);
		// The unknown word sets erreur, and the column is then expected to hold -1.
		attend(() -> p.erreur && p.Yf[R.X(1.5)]==-1);
	}

	@Test
	public void origineEtUnitesParLesChamps() throws Exception
	{
		ouvre();
		Repere R=tracef.R;
		// The origin field is only filled in; pressing ok1 is expected to read it together with
		// the units.
		SwingUtilities.invokeAndWait(() -> p.tXYO.setText("100 150"));
		valide(p.tuxy, "20 40", p.ok1);
		// At column 100, x is 0, and sin 0 falls on row Y0=150.
		attend(() -> R.X0==100 && R.Y0==150 && R.unitex==20 && R.unitey==40 && p.Yf[100]==150);
		// des unites nulles ou negatives sont refusees
		valide(p.tuxy, "0 -5", p.ok1);
		// The rejected input gives way to the previous units, written as doubles.
		assertEquals("20.0 40.0", p.tuxy.getText());
		assertEquals(40, R.unitey, 0);
	}

	@Test
	public void glisserOBougeLOrigine() throws Exception
	{
		ouvre();
		Repere R=tracef.R;
		int X0=R.X0, Y0=R.Y0;
		// A press on the origin pixel followed by a drag shifts the origin by the same (100, 50)
		// offset.
		souris(MouseEvent.MOUSE_PRESSED, X0, Y0);
		souris(MouseEvent.MOUSE_DRAGGED, X0+100, Y0+50);
		attend(() -> R.X0==X0+100 && R.Y0==Y0+50);
		souris(MouseEvent.MOUSE_RELEASED, X0+100, Y0+50);
		assertEquals(R.X0+" "+R.Y0, p.tXYO.getText());
		// Ok juste apres laisse les axes en place
		valide(p.tf, "sin x", p.ok1);
		assertEquals(X0+100, R.X0);
		assertEquals(Y0+50, R.Y0);
	}

	@Test
	public void glisserIChangeLesUnites() throws Exception
	{
		ouvre();
		Repere R=tracef.R;
		// Pressing on the point at (1, 1) and dragging it to 80 pixels right of and 30 above the
		// origin is expected to set the units to 80 and 30.
		souris(MouseEvent.MOUSE_PRESSED, R.X(1), R.Y(1));
		souris(MouseEvent.MOUSE_DRAGGED, R.X0+80, R.Y0-30);
		attend(() -> R.unitex==80 && R.unitey==30);
		souris(MouseEvent.MOUSE_RELEASED, R.X0+80, R.Y0-30);
		assertEquals("80.0 30.0", p.tuxy.getText());
	}

	int [] coordonnees()
	// pixels de la zone ou sont ecrites les coordonnees de la souris
	{
		// Reads a 120 by 14 block starting 52 rows above p.gh.
		return ((BufferedImage)tracef.img).getRGB(0, p.gh-52, 120, 14, null, 0, 120);
	}

	@Test
	public void survolEcritLesCoordonneesEtMontreLaMain() throws Exception
	{
		ouvre();
		Repere R=tracef.R;
		int [] avant=coordonnees();
		souris(MouseEvent.MOUSE_MOVED, R.X0+200, R.Y0-100);
		attend(() -> !java.util.Arrays.equals(avant, coordonnees()));
		assertEquals(Cursor.DEFAULT_CURSOR, p.getCursor().getType());
		// Two pixels off the point at (1, 1) is inside its RAYON of 4.
		souris(MouseEvent.MOUSE_MOVED, R.X(1)+2, R.Y(1)-2);
		assertEquals(Cursor.HAND_CURSOR, p.getCursor().getType());
		souris(MouseEvent.MOUSE_MOVED, R.X0, R.Y0);
		assertEquals(Cursor.HAND_CURSOR, p.getCursor().getType());
	}

	@Test
	public void redimensionnerRefaitLeTrace() throws Exception
	{
		ouvre();
		Repere R=tracef.R;
		int X0=R.X0, Y0=R.Y0;
		// After the resize, column 700 must match sin again, and the origin must stay put.
		SwingUtilities.invokeAndWait(() -> jf.setSize(800, 500));
		attend(() -> p.getWidth()==800 && R.XMAX==800 && p.Yf.length==800
			&& p.Yf[700]==R.Y(Math.sin(R.x(700))));
		assertEquals(X0, R.X0);
		assertEquals(Y0, R.Y0);
	}

	// ---- analyse des formules et domaines de definition ------------------------------------

	double calcule(tracef t, String f, double x) throws Exception
	{
		// Sets the text, runs analyse, then evaluate(x), and unboxes the Double that is returned.
		t.tf.setText(f);
		Method m=tracef.class.getDeclaredMethod("analyse");
		m.setAccessible(true);
		m.invoke(t);
		m=tracef.class.getDeclaredMethod("evaluate", double.class);
		m.setAccessible(true);
		return (Double)m.invoke(t, x);
	}

	@Test
	public void analyseDesFormules() throws Exception
	{
		tracef t=new tracef();
		// priorites
		assertEquals(7, calcule(t, "1+2*3", 0), 0);
		// 1+2*3^2 is 19, so the power comes before the product.
		assertEquals(19, calcule(t, "1+2*3^2", 0), 0);
		assertEquals(37, calcule(t, "1+(2*3)^2", 0), 0);
		assertEquals(-1, calcule(t, "1-2*3+4", 0), 0);
		// 8/2/2 is 2, so division groups from the left.
		assertEquals(2, calcule(t, "8/2/2", 0), 0);
		// produits implicites
		assertEquals(6, calcule(t, "2x", 3), 0);
		assertEquals(8, calcule(t, "(x+1)(x-1)", 3), 0);
		assertEquals(9, calcule(t, "x x", 3), 0);
		// fonctions, MAX a virgule, constante E
		assertEquals(3, calcule(t, "sqrt(x+6)", 3), 0);
		assertEquals(7, calcule(t, "1+max(1,2)*3", 0), 0);
		assertEquals(1, calcule(t, "ln(e)", 0), 1e-12);
		// moins unaire
		assertEquals(-9, calcule(t, "-x^2", 3), 0);
		// erreur de syntaxe
		calcule(t, "foo x", 3);
		assertTrue(t.erreur);
		calcule(t, "2**3", 3);
		assertTrue(t.erreur);
	}

	@Test
	public void horsDuDomaineLaColonneResteVide() throws Exception
	{
		tracef t=new tracef();
		tracef.R=new Repere(100, 100, 200, 200, 10, 10);
		t.Yf=new int[200];
		Method m=tracef.class.getDeclaredMethod("computeCurve");
		m.setAccessible(true);
		// colonne 50 : x=-5, colonne 150 : x=5
		for (String f : new String[] {"sqrt x", "ln x", "x^0.5", "asin(x/5-0.5)", "acos(x/5-0.5)", "1/(x+5)"})
		{
			// Calling calcule here only runs analyse, and its value is dropped.
			calcule(t, f, 0);
			m.invoke(t);
			// Each formula is undefined at x=-5: a negative root or log, asin of -1.5, or division
			// by zero.
			assertEquals(f, -1, t.Yf[50]);
			assertTrue(f, t.Yf[150]!=-1);
		}
	}
}
