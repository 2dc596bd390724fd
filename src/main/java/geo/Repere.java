package geo;

import java.awt.Graphics;

public class Repere
// Repere du plan : passage des coordonnees reelles aux pixels de l'ecran et retour
{
	public int X0, Y0;				// pixel de l'origine
	public int XMAX, YMAX;			// largeur et hauteur de l'ecran en pixels
	public double unitex, unitey;	// nombre de pixels par unite sur chaque axe

	public Repere(int X0, int Y0, int XMAX, int YMAX, double unitex, double unitey)
	{
		MAJ(X0, Y0, XMAX, YMAX, unitex, unitey);
	}

	public void MAJ(int X0, int Y0, int XMAX, int YMAX, double unitex, double unitey)
	// mise a jour du repere
	{
		this.X0=X0; this.Y0=Y0;
		this.XMAX=XMAX; this.YMAX=YMAX;
		this.unitex=unitex; this.unitey=unitey;
	}

	// Le pixel est arrondi ; le passage direct de double en int sature, de sorte qu'une valeur
	// lointaine ou infinie reste hors de l'ecran.
	public int X(double x)
	// colonne du pixel d'abscisse x
	{
		return (int)Math.rint(X0+x*unitex);
	}

	public int Y(double y)
	// ligne du pixel d'ordonnee y (les lignes descendent)
	{
		return (int)Math.rint(Y0-y*unitey);
	}

	public double x(int X)
	// abscisse de la colonne X
	{
		return (X-X0)/unitex;
	}

	public double y(int Y)
	// ordonnee de la ligne Y
	{
		return (Y0-Y)/unitey;
	}

	public void trace(Graphics g)
	// trace les axes passant par l'origine, dans la couleur courante
	{
		g.drawLine(0, Y0, XMAX, Y0);
		g.drawLine(X0, 0, X0, YMAX);
	}
}
