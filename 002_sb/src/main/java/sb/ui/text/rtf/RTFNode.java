/*
 * Tree node for RTF content. Each node holds a type, a name that starts empty, content text, a
 * length that starts at -1, an ordered child list and a parent link. addChild is the only place
 * the parent is set, and the parent-taking constructor goes through it, so a node built that way
 * is already among its parent's children.
 */
package sb.ui.text.rtf;

import java.util.ArrayList;
import java.util.List;

public class RTFNode
{
    protected String type;
    protected String name       = "";
    protected String content;
    protected int length      = -1;
    /**
     * Raw list; getChild casts each entry back to RTFNode.
     */
    private List   childs     = new ArrayList();
    private RTFNode  parent;

    public RTFNode()
    {
    }

    public RTFNode(RTFNode parent)
    {
        // The new node is appended last, so its index is the parent's previous child count.
        parent.addChild(this);
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        this.name = newName;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int newLength)
    {
        this.length = newLength;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String newContent)
    {
        this.content = newContent;
    }

    public int getChildCount()
    {
        return childs.size();
    }

    public RTFNode getChild(int index)
    {
        return (RTFNode) childs.get(index);
    }

    public void addChild(RTFNode node)
    {
        this.childs.add(node);
        node.parent = this;
    }

    /**
     * Removes by position only; the removed node's parent field is left as it was.
     */
    public void removeChild(int index)
    {
        this.childs.remove(index);
    }

    public int indexOf(RTFNode node)
    {
        return childs.indexOf(node);
    }

    public RTFNode getParent()
    {
        return parent;
    }
}
