// Stand-in for Jade's Rect2f: a float rectangle.
package snownee.jade.api.ui;

public class Rect2f {
    private float x, y, width, height;

    public Rect2f(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getBottom() { return y + height; }
    public void setY(float value) { y = value; }

    public boolean intersects(Rect2f other) {
        return x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
    }
}
