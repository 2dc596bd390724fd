import geo.PointLibre;
import geo.Repere;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class tracef extends Panel implements MouseListener,
	MouseMotionListener, ActionListener
{
	//Numero de version
	static final long serialVersionUID = 220925L;

	static Image img; 		// image pour le double buffering
	static Graphics g;		// graphique principal du double buffering

	static Repere R;		//Repere d'origine (XO, YO)
	static PointLibre O;	//Origine manipulable a la souris
	static PointLibre I;	//Point d'unite manipulable a la souris

	TextField tf;			//Champ des formules
	TextField tuxy;			//Champ des unites
	TextField tXYO;			//Champ des coordonnees de l'origine
	Button ok;				//Bouton ok pour formules
	Button ok1;				//Bouton ok pour informations

	static StringTokenizer st; //Parser

	double [] liste; 		//Formule en notation polonaise inversee
	double [] pile;			//Pile de calcul

	int nliste;				// pointeur de liste

	int max;				// taille de la liste
	int [] Yf;				// liste des pixels
	boolean erreur;			// true s'il y a une erreur de syntaxe
	boolean der;			// true si la derniere construction est une valeur
	boolean dernbr; 		// true si la derniere construction est un nombre
	boolean reporte;		// true si le dernier operateur a ete replace apres un plus prioritaire
	boolean resval; 		// true si le resultat du calcul est defini
	int X, Y; 				// coordonnees ecran de la souris
	int XO, YO; 			// coordonnees de l'origine

	int npile; 				// pointeur de pile

	Random rnd; 			// generateur de nombre aleatoires

	String chiffres = "0123456789.";
	String lettres = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String f;				// fonction
	int gw, gh;				// largeur et hauteur ecran

	double ux, uy; 			//Dimensions des unites

	Font fnt = new Font("SansSerif", Font.PLAIN,10); //Police de caracteres

	/**
	 * Inserts "*" for implicit products: "2x" becomes "2*X", "2(x+1)" becomes "2*(X+1)", ")("
	 * becomes ")*(" and "x x" becomes "X *X". Letters collect in som until they spell a known
	 * function name, so "SIN(X)" gets no "*" and "SIN2" is split into "SIN 2".
	 */
	private void analyse()
	//Insere des signes "*" pour les multiplications implicites
	//puis decoupe la formule en jetons
	{
		erreur=false;
		boolean espace=false; // un espace precede le caractere courant

		String fp="";
		String fonction=tf.getText().toUpperCase().trim();

		char p=' ';
		String som="";
		int i;

		for (i=0;i<fonction.length();i++)
		{
			char c=fonction.charAt(i);
			if (c!=' ')
			{
				boolean pnbr=(chiffres.indexOf(p)>=0);
				boolean nbr=(chiffres.indexOf(c)>=0);

				boolean plet=(lettres.indexOf(p)>=0);
				boolean let=(lettres.indexOf(c)>=0);

				boolean ouvr=(c=='(');
				boolean fer=(p==')');

				if (plet) som+=p;
				boolean fo=(opCode(som)==0);
				plet=plet&&fo;

				if (espace && pnbr && nbr || espace && plet && let || pnbr && (let||ouvr) || plet && (nbr||ouvr) || fer && (nbr||let||ouvr)) fp=fp +'*';
				else if((!fo)&&nbr) fp=fp+' ';
				
				p=c;
				espace=false;

				if (!(let && plet)) som="";
			}
			else espace=true;
			fp=fp+c;
		}
		// The delimiters are returned as tokens, because parseTerm relies on seeing "(", ")", ","
		// and each operator.
		st = new StringTokenizer(fp," ()*+-/^,", true);
		nliste=0;
		parse();
	}

	private void parse()
	// analyseur syntaxique de formules.
	{
		int i;
		der=true;
		for(i=0; st.hasMoreTokens()&&parseTerm(i)!=-1; i++);
	}

	private String suivant()
	//Fournit le terme suivant eventuel
	//privee des espaces "trimmes"
	//NB: les virgules sont laissees
	{
		String term = "";
		while(st.hasMoreTokens() && term.length() == 0)
			term = st.nextToken().trim();
		return term;
	}


	/**
	 * Builds postfix code: an operator is stored after its right operand. If the new binary
	 * operator binds tighter (lower absolute code) than the operator just stored, that one is
	 * removed and stored again afterwards. Example "1+2*3": 1 2 + becomes 1 2 3 * +. For "1+2*3^4"
	 * two pending operators move: 1 2 3 4 ^ * +.
	 */
	private int parseTerm(int niv)
		// traite le jeton suivant et range le resultat dans la liste.
		// niv est le rang du terme dans la sequence courante.
		// renvoie -1 en fin de sous-expression.
	{
		int result=-1;
		String s;			// jeton a traiter
		String ws;
		int op;
		int pr;				// priorite de l'operateur
		int prec;			// dernier code de la liste
		int prd;			// priorite du dernier code
		int avant=0;		// avant-dernier code de la liste
		int fin=0;			// priorite de l'avant-dernier code
		boolean der0;

		s=suivant();
		// Argument commas are skipped, so "MAX(1,2)" gives 1 2 MAX.
		if (s.equals(",")) s=suivant();

		if (s.length()!=0)
		{
			try
			{
				addListe(Double.parseDouble(s),true);
				result=0;
				der=false;
			}
			catch(NumberFormatException e) 
			{
				ws=s.toUpperCase();
				if (ws.equals("X")) {
					addListe(1.,false);
					result=0;
					der=false;
				}
				else if(ws.equals("PI")) {
					addListe(-1.,false);
					result=0;
					der=false;
				}		
				else if(ws.equals("E")) {
					addListe(-2.,false);
					result=0;
					der=false;
				}

				else if (ws.equals("(")) {
					parse();
					result=0;
				}
				else if (ws.equals(")")) {
					// A closed group is a value, so der=false keeps a following operator from
					// reordering what is inside the parentheses.
					der=false;
				}
				else {
					op=checkedOpCode(ws);
					//Priorite
					pr=Math.abs(op);
					// moins unaire en debut de sequence : 0 - ...
					if (op==-22&&niv==0) addListe(0,true);

					// prec only counts when der says the list ends with an operator just stored.
					prec=(niv>0) ? (int)liste[nliste-1] : 0;
					prd=Math.abs(prec);
					if (prd<20||!der) prd=0;

					if (pr>=20&&pr<prd)
					{
						// l'operateur precedent, moins prioritaire, est retire
						// pour etre replace apres l'operation courante
						nliste--;
						// avant n'est un operateur a replacer que s'il a ete range avant prec,
						// sinon c'est la fin de l'operande (constante ou groupe)
						if (nliste>=1&&reporte) avant=(int)liste[nliste-1];
						fin=Math.abs(avant);
						if (fin<20) fin=0;
						if (pr<fin&&fin<prd) nliste--;
					}
					der0=der;
					result=parseTerm(0);
					addListe(op,false); //On stocke l'operation en codes
					der=der0;

					if (pr>=20)
					{	
						if (pr<fin&&fin<prd)
							addListe(avant,false);
						if (pr<prd)
							addListe(prec,false);
					}
					der=true;
					reporte=pr>=20&&pr<prd;
				}
			}
		}
		return(result);
	}

	private int checkedOpCode(String fun) {
		int op = opCode(fun);
		if (op==0) erreur = true;
		return op;
	}


	/**
	 * The absolute value is the priority: functions are below 20 and binary operators are 20 to
	 * 22, with lower meaning tighter. The sign separates "/" from "*" and "-" from "+" at equal
	 * priority.
	 */
	private int opCode(String fun)
		// code numerique d'une fonction ou d'un operateur, 0 si inconnu
	{
		int code=0;
		if (fun.equals("ABS")) code=2;
		else if (fun.equals("SQRT")) code=3;
		else if (fun.equals("RAC")) code=3;
		else if (fun.equals("LN")) code=4;
		else if (fun.equals("EXP")) code=5;
		else if (fun.equals("SIN")) code=6;
		else if (fun.equals("COS")) code=7;
		else if (fun.equals("TAN")) code=8;
		else if (fun.equals("ASIN")) code=9;
		else if (fun.equals("ACOS")) code=10;
		else if (fun.equals("ATAN")) code=11;
		else if (fun.equals("INT")) code=12;
		else if (fun.equals("ENT")) code=12;
		else if (fun.equals("RND")) code=13;
		else if (fun.equals("ALEA")) code=13;
		else if (fun.equals("MAX")) code=14;
		else if (fun.equals("MIN")) code=15;
		else if (fun.equals("^")) code=20;
		else if (fun.equals("*")) code=21;
		else if (fun.equals("/")) code=-21;
		else if (fun.equals("+")) code=22;
		else if (fun.equals("-")) code=-22;
		return(code);
	}

	/**
	 * Code 0 is followed by the constant. X is 1, PI is -1 and E is -2. Growing at max-1 always
	 * leaves room for the two slots f needs. The first call allocates 20, and each later growth
	 * doubles it (20, 40, 80).
	 */
	private void addListe(double nb, boolean f)
	//Ajoute un double dans la liste, en etendant si besoin
	//Si f, il est precede du code 0 (constante)
	{
		if (nliste>=max-1)
		{
			if (liste==null) {
				max=20;
				liste=new double[max];
				pile=new double[max];
					
			}
			else {
				max*=2;
				double temp [] = new double[max];
				System.arraycopy(liste,0,temp,0,liste.length);
				liste=temp;
				// pile follows the size of liste, since the stack never holds more values than the
				// list has entries.
				pile=new double[max];
			}
		}
		if (f) liste[nliste++]=0;
		liste[nliste++]=nb;
	}

	private void computeCurve() {
		for(int X=0; X<R.XMAX; X++) {
			if (!erreur) {
				double d = evaluate(R.x(X));
				if (resval) Yf[X]=R.Y(d);
				else Yf[X]=-1;
				}
			else Yf[X]=-1;
			}
	}

	private double evaluate(double x)
		// evalue la formule
	{
		double one,two;
		int p,op;
		resval=true;
		if (liste==null||nliste==0) {
			resval=false;
			return Double.NaN;
		}
		npile=0;
		p=0;
		while(p<nliste&&!erreur&&resval)
		{
			op=(int)(liste[p++]);
			if (op==0)
				pile[npile++]=liste[p++];
			else if (op==1)
				pile[npile++]=x;
			else if (op==-1)
				pile[npile++]=Math.PI;
			else if (op==-2)
				pile[npile++]=Math.E;
				else if (op>=2&&op<14)
				{
					//Fonction unaire
					if (npile==0)
					{
						erreur=true;
					}
					else
					{
						one=pile[--npile];
						switch(op)
						{
						case 2:
							one = Math.abs(one);
							break;
						case 3:
							// Domain checks clear resval, which ends the loop and makes the column
							// undefined. Log of 0 still passes and gives -Infinity.
							resval = one >= 0;
							one = Math.sqrt(one);
							break;
						case 4:
							resval = one >= 0;
							one = Math.log(one);
							break;
						case 5:
							one = Math.exp(one);
							break;
						case 6:
							one = Math.sin(one);
							break;
						case 7:
							one = Math.cos(one);
							break;
						case 8:
							one = Math.tan(one);
							break;
						case 9:
							resval = one >= -1 && one <= 1;
							one = Math.asin(one);
							break;
						case 10:
							resval = one >= -1 && one <= 1;
							one = Math.acos(one);
							break;
						case 11:
							one = Math.atan(one);
							break;
						case 12:
							one = Math.floor(one);
							break;
						case 13:
							// Scales by a fresh random factor in [0,1), so the curve changes on
							// every repaint.
							one *= rnd.nextDouble();
							break;
						}
						pile[npile++] = one;
					}
				}
				else
				{
				if (npile<2) erreur=true;
				else
					{
					two=pile[npile-2];
					one=pile[--npile];
					switch(op)
						{
					case -22:	two=two-one;break;
					case -21:	resval=one!=0; two=two/one;break;
					case 14: 	two=Math.max(two,one);break;
					case 15: 	two=Math.min(two,one);break;
					case 20:	try {
									two=Math.pow(two,one);
									resval=!Double.isNaN(two);
								}									
								catch(ArithmeticException e)
								{
									resval=false;
								}
							break;
					case 21:	two=two*one;break;
					case 22:	two=two+one;break;
						}
					// The result replaces the left operand, which leaves the stack one entry
					// shorter.
					pile[npile-1]=two;
				}
			}
		}
		if (!resval) return Double.NaN;
		else if (npile!=1) {erreur=true; return Double.NaN;}
		else return(pile[0]);
	}

	public tracef()
	{
		XO=20; YO=195;
		ux=50.;uy=50.;
		f="sin x";
		setFont(fnt);
		setLayout(new BorderLayout());
		Panel p2=new Panel();
		p2.setBackground(Color.LIGHT_GRAY);

		add(p2,"North");
			p2.add(new Label("f (x) ="));
			p2.add(tf=new TextField(f,30));

			p2.add(ok=new Button("Ok"));
			ok.addActionListener(this);
		Panel p3=new Panel();
			p3.setBackground(Color.LIGHT_GRAY);
		add(p3,"South");

			p3.add(new Label("Coordonnées origine :"));
			p3.add(tXYO=new TextField(XO+ " "+YO,10));
			p3.add(new Label("Unités :"));
			p3.add(tuxy=new TextField(ux+" "+uy,10));
			
			p3.add(ok1=new Button("Ok"));
			ok1.addActionListener(this);
		
		rnd=new Random();
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	/**
	 * Uses floor, so negatives move down: arrondi(-1.234,100) gives -1.24.
	 */
	private double arrondi(double x, double p)
	// approximation des x a une puissance de 10 pres
	{
		return(Math.floor(x*p)/p);
	}

	/**
	 * Skips the default clear, because paint overwrites the whole image.
	 */
	public void update(Graphics g) {
      paint(g);
      }

    
	public void paint(Graphics gf)
		{
		int i;

		// On first display or after a resize the frame is laid out again at the origin (XO, YO),
		// and the formula is analysed again.
		if (img==null||(gw!=getSize().width)||(gh!=getSize().height))
			// initialisation des reperes en pixels --------------------------------------
			{
			gw=getSize().width;
			gh=getSize().height;

			img=createImage(gw,gh);

			// graphique principal de l'objet
			g=img.getGraphics();

			g.setFont(fnt);
			if (R==null)
				{
				R=new Repere(XO,YO,gw,gh,ux,uy);
				O=new PointLibre(0.,0.);
				I=new PointLibre(1.,1.);
				}
			else	{
				R.MAJ(XO,YO,gw,gh,ux,uy);
				O.MAJ(0.,0.);
				I.MAJ(1.,1.);
				}
			Yf=new int[R.XMAX];
			if (tf.getText().length()!=0)
				{
				analyse(); // analyse de la fonction contenue dans le TextField
				computeCurve();
				}
			else for(i=0;i<R.XMAX;i++) {Yf[i]=-1;}
				}

		g.setColor(Color.WHITE);
		g.fillRect(0,0,R.XMAX,R.YMAX);
		// Gestion du pointeur de la souris -------------------------------------------

		if (O.deplace||I.deplace)
		{
			if(O.deplace)
			{
				R.MAJ(R.X(O.x),R.Y(O.y),gw,gh,R.unitex,R.unitey);
				XO=R.X0; YO=R.Y0;
				tXYO.setText(XO+" "+YO);
			}
			else
			{
				double x=I.x,y=I.y;
				// A unit point dragged into a non-positive quadrant is ignored, which keeps both
				// units positive.
				if(x>0&&y>0)
				{
					ux=R.X(x)-R.X0;
					uy=R.Y0-R.Y(y);
					R.MAJ(R.X(O.x),R.Y(O.y),gw,gh,ux,uy);
					tuxy.setText(ux+" "+uy);
				}
			}
			O.MAJ(0.,0.);
			I.MAJ(1.,1.);
		}


		// Recomputed on every paint because dragging changes R.
		computeCurve();

		g.setColor(Color.BLACK);
		// coordonnees du point sous la souris ----------------------------------------

		g.drawString("("+arrondi(R.x(X),100)+", "+arrondi(R.y(Y),100)+")",2,
					  getSize().height-40);
		g.setColor(Color.RED);

		R.trace(g); // trace le repere
		O.trace("O", R,g);
		I.trace("I", R, g);
		if (erreur)
			g.drawString("Erreur de syntaxe",2,gh/2);
		else {
			g.setColor(Color.BLUE);
			for(i=0;i<R.XMAX;i++) {
				int Yn = Yf[i];
				// The value -1 (undefined) is drawn above the panel, so nothing shows.
				g.drawLine(i, Yn, i, Yn);
			}
		}
		gf.drawImage(img,0,0,this); // copie ecran
	}

	public void mousePressed(MouseEvent event)
	{
		X=event.getX();
		Y=event.getY();
		if ((I.deplace=I.zone(X,Y,R)))
			;
		else if ((O.deplace=O.zone(X,Y,R)))
			;
	}


	public void mouseDragged(MouseEvent event)
	{
		X=event.getX();
		Y=event.getY();
		I.bouge(X,Y,R);
		O.bouge(X,Y,R);
		repaint();
	}

	public void mouseReleased(MouseEvent event)
		{
		I.deplace=O.deplace=false;
		}

	public void mouseMoved(MouseEvent event)
	{
		X=event.getX();
		Y=event.getY();
		if((I != null && I.zone(X,Y,R))|| (O != null && O.zone(X, Y, R)))
		{ // Si on est sur un point evolutif, aller point a la main
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		else
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		repaint();
	}

	public void mouseClicked(MouseEvent event){}

	public void mouseEntered(MouseEvent event){}

	public void mouseExited(MouseEvent event){}

	// lecture des champs de saisie --------------------------------------------------
	private double gtf(TextField tf, double vr)
	{
		try { vr = Double.parseDouble(tf.getText()); } catch(NumberFormatException e){}
		return vr;
	}

	private int gtfi(TextField tf, int vi)
	{
		try {vi = Integer.parseInt(tf.getText());} catch(NumberFormatException e){}
		return vi;
	}

	public void actionPerformed(ActionEvent event)
	{
		int i;
		String c;

		if(event.getSource()==ok||event.getSource()==ok1)
		{
			c=tXYO.getText();c=c.trim();
			i=c.indexOf(' ');
			if (i!=-1)
			{
				try{
					XO=Integer.parseInt(c.substring(0,i));
				}
				catch(NumberFormatException e){}
				try{
					 // The second part starts with the space; parseInt rejects it, hence trim.
					 // parseDouble, below, accepts leading blanks.
					 YO=Integer.parseInt(c.substring(i,c.length()).trim());}
				catch(NumberFormatException e){}
			}
			tXYO.setText(XO+" "+YO);
			c=tuxy.getText();c=c.trim();
			i=c.indexOf(' ');
			if (i!=-1)
			{
				double u=ux;
				try {u=Double.parseDouble(c.substring(0,i));}
				catch(NumberFormatException e){}
				// Zero or negative units are refused, and the previous value is kept.
				if (u>0) ux=u;
				u=uy;
				try {u=Double.parseDouble(c.substring(i,c.length()));}
				catch(NumberFormatException e){}
				if (u>0) uy=u;
			}
			tuxy.setText(ux+" "+uy);
			R.MAJ(XO,YO,getSize().width,getSize().height,ux,uy);
			O.MAJ(0.,0.);
			I.MAJ(1.,1.);
			analyse();
			repaint();
		}
	}


	public static void main(String [] args) {
		int width = 600;
		int height = 400;
		tracef applet = new tracef();
		JFrame jf = new JFrame("tracef");
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.add(applet);
		jf.setSize(width, height);
		jf.setVisible(true);
		}

}
