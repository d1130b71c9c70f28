package app.draw;

import java.util.List;

/**
 * A named node that is linked to lists of parent and child nodes.
 */
public interface TreeNode {

    void connect(List<TreeNode> parents, List<TreeNode> children);

    String getName();

}
