package geo;

import java.awt.Graphics;

public class PointLibre
// Point du plan deplacable a la souris
{
	static final int RAYON = 4;	// demi-cote en pixels de la zone de prise a la souris

	public double x, y;			// coordonnees dans les unites du repere
	public boolean deplace;		// true pendant que la souris deplace le point

	public PointLibre(double x, double y)
	{
		MAJ(x, y);
	}

	public void MAJ(double x, double y)
	// mise a jour des coordonnees
	{
		this.x=x; this.y=y;
	}

	public boolean zone(int X, int Y, Repere R)
	// true si le pixel (X, Y) de la souris est sur le point
	{
		return Math.abs(X-R.X(x))<=RAYON && Math.abs(Y-R.Y(y))<=RAYON;
	}

	public void bouge(int X, int Y, Repere R)
	// amene le point sous la souris s'il est en cours de deplacement
	{
		if (deplace) MAJ(R.x(X), R.y(Y));
	}

	public void trace(String nom, Repere R, Graphics g)
	// trace une petite croix sur le point et son nom a cote
	{
		int X=R.X(x), Y=R.Y(y);
		g.drawLine(X-2, Y, X+2, Y);
		g.drawLine(X, Y-2, X, Y+2);
		g.drawString(nom, X+4, Y+12);
	}
}
