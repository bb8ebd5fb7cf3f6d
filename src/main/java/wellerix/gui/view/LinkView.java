/*
 * Draws one link as a straight segment between two instance circles, offset sideways so that
 * several links between the same pair of instances spread out instead of overlapping. getLine
 * builds the segment and caches it; picking, the label, the print bounds and drawing all read it
 * from there. Hover state is kept only in the color field. Deleting records an undo step and then
 * passes the view to the owning configuration view, and editing records an undo step and then
 * opens a modal dialog.
 */
package wellerix.gui.view;

import wellerix.History;
import wellerix.MainFrame;
import wellerix.data.Link;
import wellerix.env.Environment;
import wellerix.gui.dialogs.EditLinkDialog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

public class LinkView extends SelectableObject
{
    protected Link link;
    protected Color color;
    protected int cntleft; //offset - indicating that more than one link from left instance to right instnace exists
    protected int cntright; //offset - indicating that more than one link from left instance to right instance exists
    protected Line2D.Double line; //Attribute Line

    public LinkView(Link l)
    {
        link = l;
        // The counts read here fix this link's slot at each end; decreaseLeft and decreaseRight
        // later shift the slot down and clear the cached line so that getLine rebuilds it.
        cntleft = l.getLeft().getNumberOfLinks(l.getRight());
        cntright = l.getRight().getNumberOfLinks(l.getLeft());
        color = Environment.ASSOCIATION_COLOR;
        isEditable = true;
    }

    public Link getLink()
    {
        return link;
    }

    public void decreaseLeft()
    {
        cntleft--;
        line = null;
    }

    public void decreaseRight()
    {
        cntright--;
        line = null;
    }

    public int getLeftCnt()
    {
        return cntleft;
    }

    public int getRightCnt()
    {
        return cntright;
    }

    @Override
    public void mark()
    {
        color = Environment.MOUSE_OVER_ASSOCIATION_COLOR;
    }

    @Override
    public void unmark()
    {
        color = Environment.ASSOCIATION_COLOR;
    }

    @Override
    public boolean contains(Point2D mp)
    {
        // Picks by distance to the finite segment, not to the infinite line, so points past either
        // end are not hits.
        if(getLine().ptSegDist(mp) < Environment.ASSOCIATION_PICKING_SENSITVITY)
            return true;

        return false;
    }

    @Override
    public boolean setOver(boolean isOver)
    {
        // The result tells whether the hover color actually changed. Comparing by reference works
        // because color only ever holds one of the two Environment constants.
        Color save = color;
        if(isOver)
            color = Environment.MOUSE_OVER_ASSOCIATION_COLOR;
        else
            color = Environment.ASSOCIATION_COLOR;
        
        if(save != color)
            return true;
        else return false;
    }

    public Line2D getLine()
    {
        // The cached line is rebuilt whenever either instance has moved or a sibling link was
        // removed, so the cache never outlives a change of position or slot.
        if(line == null || link.getLeft().getView().hasPositionChanged() || link.getRight().getView().hasPositionChanged())
        {
            double r1 = link.getLeft().getView().getRadius(); //Radius of left side
            double r2 = link.getRight().getView().getRadius(); //Radius of right side
            InstanceView iv1 = link.getLeft().getView(); //Left View Object
            InstanceView iv2 = link.getRight().getView(); //Right View Object

            Point2D c1 = iv1.getCenter();
            Point2D c2 = iv2.getCenter();

            // Worked example: c1=(0,0), c2=(10,0) gives dir=(0,10) and dist=10, so with r1=20
            // v1=(0,20). With three links (n=3) the start y is 20-(40/4)*cnt, which is 10, 0 and
            // -10 for cnt 1 to 3, spaced 2r/(n+1) across the diameter.
            Point2D dir = new Point2D.Double(-(c2.getY() - c1.getY()), c2.getX() - c1.getX()); //Create vector orthogonal vector from c1 to c2 with same length
            double dist = dir.distance(0, 0); //Vector length

            Point2D v1 = new Point2D.Double((dir.getX()/dist)*r1, (dir.getY()/dist)*r1); //Create vector v1 from dir with length of circle 1 radius
            Point2D v2 = new Point2D.Double((dir.getX()/dist)*r2, (dir.getY()/dist)*r2); //Create vector v2 from dir with length of circle 2 radius


            return line = new Line2D.Double( c1.getX()+v1.getX()-(2*v1.getX()/(link.getLeft().getNumberOfLinks(link.getRight())+1))*cntleft, c1.getY()+v1.getY()-(2*v1.getY()/(link.getLeft().getNumberOfLinks(link.getRight())+1))*cntleft,
                                               c2.getX()+v2.getX()-(2*v2.getX()/(link.getRight().getNumberOfLinks(link.getLeft())+1))*cntright, c2.getY()+v2.getY()-(2*v2.getY()/(link.getRight().getNumberOfLinks(link.getLeft())+1))*cntright);
        }
        else return line;
    }

    protected double getLineAngle(InstanceView cv1, InstanceView cv2)
    {
        double dx = cv2.getCenter().getX() - cv1.getCenter().getX();
        double dy = cv2.getCenter().getY() - cv1.getCenter().getY();
        // acos only covers 0 to pi, so a negative dy mirrors the angle into pi to 2pi. For example
        // dx=0, dy=-5 gives pi/2, which becomes 3pi/2.
        double alpha = Math.acos(dx/Math.sqrt((dx*dx+dy*dy)));
        if(dy < 0) alpha = Math.PI*2 - alpha;
        
        return alpha;
    }

    protected double getLineLength()
    {
        Line2D l = getLine();
        return Math.sqrt(Math.pow(l.getX1()-l.getX2(), 2.0) + Math.pow(l.getY1()-l.getY2(), 2.0));
    }

    protected void drawName(Graphics2D g)
    {
        InstanceView iv1 = link.getLeft().getView();
        InstanceView iv2 = link.getRight().getView();
        double alpha = getLineAngle(iv1, iv2);

        Shape name = Environment.getStandardText(link.getDescription());

        AffineTransform save = g.getTransform();
        // The label is placed from the left instance's center plus 15 pixels down, not from the
        // offset line start, and is then rotated along the center-to-center direction.
        g.transform(AffineTransform.getTranslateInstance(iv1.getCenter().getX(), iv1.getCenter().getY()+15));
        // shift puts the label's middle at half the segment length.
        double shift = getLineLength()/2-name.getBounds().width/2;

        g.rotate(alpha);
        // For angles that point leftward the text would appear upside down, so it is turned
        // another half turn and moved back by its own width to keep it centered.
        if(alpha >= Math.PI/2 && alpha < Math.PI*3/2)
        {
            g.rotate(Math.PI);
            g.translate(-shift-name.getBounds().width, -name.getBounds().height-17);
        }
        else
        {
            g.translate(shift, -name.getBounds().height-17);
        }

        g.fill(name);
        // Restoring the saved transform keeps the translation and rotation from affecting later
        // drawing.
        g.setTransform(save);
    }


    @Override
    public void draw(Graphics2D g)
    {
        Composite ocomp = g.getComposite();
        // While Control is held, links are drawn translucent; the original composite is restored
        // at the end.
        if(Environment.IS_CONTROL_DOWN)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Environment.CLASS_SELECTION_ALPHA));

        g.setColor(color);
        g.draw(getLine());
        if(link.getDescription() != null && link.getDescription().length() > 0)
            drawName(g);

        g.setComposite(ocomp);
    }

    @Override
    public void clicked(Point2D p) {}

    @Override
    public void release() {}

    @Override
    public void delete()
    {
        // The undo entry is recorded before the view is removed.
        MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.DELETE, "Link deleted");
        link.getConfiguration().getView().delete(this);
    }

    @Override
    public void rightClicked(Point2D p)
    {
        // Deletion is skipped entirely while Control is held, and otherwise only happens after a
        // Yes answer.
        if(!Environment.IS_CONTROL_DOWN && JOptionPane.showConfirmDialog(MainFrame.getInstance(),"Sure you want delete this link between "+link.getLeft().getName()+" and "+link.getRight().getName(), "Delete...", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) //Execute MessageBox for safety reasons :)
            delete();
    }

    @Override
    public void edit()
    {
        if(!Environment.IS_CONTROL_DOWN)
            try
            { 
                // The undo entry is recorded before the dialog changes the link; any exception
                // from the dialog is silently ignored.
                MainFrame.getInstance().getDomain().getHistory().addUndo(this, History.Operation.CHANGE, "Instance edited");
                EditLinkDialog eld = new EditLinkDialog(link);
                eld.setVisible(true);
	        MainFrame.getInstance().repaint();
            }
            catch(Exception e){}
    }

    @Override
    public Rectangle getPrintBounds()
    {
        Line2D l = getLine();
        int x1 = (int) l.getX1();
        int x2 = (int) l.getX2();
        int y1 = (int) l.getY1();
        int y2 = (int) l.getY2();
        // Coordinates are truncated to int, and a purely horizontal or vertical line gives a
        // rectangle of zero height or width.
        return new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x1-x2), Math.abs(y1-y2));
    }

    @Override
    public boolean isOver()
    {
        if(color == Environment.ASSOCIATION_COLOR)
            return true;
        else return false;
    }
}
