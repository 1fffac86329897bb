/*
 * Shows only the part of its region that a hand turning clockwise from twelve o'clock has not yet
 * swept. setProgress turns a percentage into a ray from the center, and findIntersection finds
 * where that ray leaves the rectangle and on which side. That side picks the outline kept in
 * vertices. draw pauses the stage batch and renders the outline through a separate
 * PolygonSpriteBatch.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.ShortArray;

public class ShadowImage extends Image {
    TextureRegion region;
    PolygonSpriteBatch batch;
    Vector2 center;
    Vector2 topCenter;
    Vector2 topLeft;
    Vector2 bottomLeft;
    Vector2 bottomRight;
    Vector2 topRight;
    float[] vertices ;
    Side side;
    float toRadians(float deg){
        return deg * MathUtils.degreesToRadians;
    }
    public ShadowImage(TextureRegion region, PolygonSpriteBatch batch){
        super(region);
        this.region = region;
        this.batch = batch;
        center = new Vector2(getWidth() / 2, getHeight() / 2);
        topCenter = new Vector2(getWidth() / 2, getHeight());
        topLeft = new Vector2(0, getHeight());
        bottomLeft = new Vector2(0, 0);
        bottomRight = new Vector2(getWidth(), 0);
        topRight = new Vector2(getWidth(), getHeight());
        setProgress(0);

    }
    public void drawShadow(){

        ShortArray triangles = new EarClippingTriangulator().computeTriangles(vertices);
        PolygonRegion polygonRegion = new PolygonRegion(region, vertices, triangles.toArray());
        PolygonSprite poly = new PolygonSprite( polygonRegion );
        poly.setPosition(getX(), getY());
        poly.setRotation(getRotation());
        poly.setColor(this.getColor());
        //to draw the polygon we need to have a sprite batch between begin/end
        batch.begin();
        poly.draw( batch );
        batch.end();

    }
    private Vector2 findIntersection(Vector2 pointOuter){
        Vector2 pointIntersect = new Vector2();
        // Sides are tested top, bottom, left, right, so a ray through a corner counts as TOP or
        // BOTTOM.
        if(Intersector.intersectSegments(topLeft,topRight,center,pointOuter,pointIntersect)){
            side = Side.TOP;
        }else if(Intersector.intersectSegments(bottomLeft,bottomRight,center,pointOuter,pointIntersect)) {
            side = Side.BOTTOM;
        }else if(Intersector.intersectSegments(topLeft,bottomLeft,center,pointOuter,pointIntersect)) {
            side = Side.LEFT;
        }else if(Intersector.intersectSegments(topRight,bottomRight,center,pointOuter,pointIntersect)) {
            side = Side.RIGHT;
        }else {
            side = Side.NONE;
            return null;
        }
        return pointIntersect;
    }

    // angle starts at the top and turns clockwise as percent grows
    public void setProgress(float percent){
        // Turns percent into an angle measured counterclockwise from the x axis: 0 gives 90
        // degrees (straight up), 25 gives 0 (right) and 50 gives -90 (down).
        float alpha = toRadians(90) - toRadians(360 * percent / 100);
        // With the longer side as radius, the outer point lies past every edge, because even the
        // farthest corner is at most about 0.71 of that length from the center.
        float radius = getWidth() > getHeight()  ? getWidth() : getHeight();
        float x = center.x + (float) (radius * Math.cos(alpha));
        float y = center.y + (float) (radius * Math.sin(alpha));
        Vector2 pointOuter = new Vector2(x,y);
        Vector2 pointIntersect = findIntersection(pointOuter);
        // Each outline runs center, topCenter, then counterclockwise through the corners still
        // covered, and ends at the intersection. On a square at 25 percent, the ray hits the right
        // side at (w, h/2), so topRight is skipped and the top-right quarter is left open.
        if(side == Side.TOP){
            // On the top edge, x at or right of topCenter means the hand has barely moved, so
            // nearly the whole rectangle stays covered. Left of it means progress is near 100,
            // which leaves only a thin triangle.
            if(pointIntersect.x >= getWidth() / 2){
                vertices = new float[]{center.x, center.y, topCenter.x, topCenter.y, topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y, topRight.x, topRight.y, pointIntersect.x, pointIntersect.y};
            }else {
                vertices = new float[]{center.x, center.y, topCenter.x, topCenter.y, pointIntersect.x, pointIntersect.y};
            }

        }else if(side == Side.BOTTOM){
            vertices = new float[]{center.x, center.y, topCenter.x, topCenter.y, topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, pointIntersect.x, pointIntersect.y};
        }else if(side == Side.LEFT){
            vertices = new float[]{center.x, center.y, topCenter.x, topCenter.y, topLeft.x, topLeft.y, pointIntersect.x, pointIntersect.y};
        }else if(side == Side.RIGHT){
            vertices = new float[]{center.x, center.y, topCenter.x, topCenter.y, topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y, pointIntersect.x, pointIntersect.y};
        }else {
            vertices = null;
        }
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(vertices == null){
            return;
        }
        // The stage batch has to end before the polygon batch begins, and it is restarted so later
        // actors draw normally. The image region itself is not drawn here.
        batch.end();
        drawShadow();
        batch.begin();
    }
    public enum Side{
        NONE, TOP, BOTTOM, LEFT, RIGHT
    }
}
