/*
 * Maps a touch point on an AndroidComposeView to the chain of Compose nodes under it.
 * buildTouchPath starts at the root LayoutNode and at each level describes the node through
 * ComposeNodeReflector, then descends into the topmost placed child containing the point. Masked
 * descriptors are held back until an unmasked descendant appears. If the walk ends while
 * descriptors are still held back, they are replaced by one masked "redacted" entry.
 */
package velnotro;

import logging.TaggedLogger;

import android.graphics.RectF;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public abstract class ComposeVelnoTro {
  private static final TaggedLogger logger = new TaggedLogger("ComposeVelnoTro");

  // Topmost placed child containing the point; an EmptyBoxMeasurePolicy node is only used as a fallback.
  private static Object findTargetNode(
      final Object parentNode, Float x, Float y
  ) throws IllegalAccessException, InvocationTargetException {
    Object[] zSortedChildNodes = ComposeNodeReflector.getZSortedChildren(parentNode);
    Object fallback = null;

    // Walks from the end because later z-sorted children are drawn on top. fallback is overwritten
    // on each match, so it ends as the lowest EmptyBoxMeasurePolicy match.
    for(int i = zSortedChildNodes.length - 1; 0 <= i; --i) {
      Object childNode = zSortedChildNodes[i];
      if (childNode != null && ComposeNodeReflector.isPlaced(childNode) && isInsideBounds(childNode, x, y)) {
        if (!childNode.toString().contains("EmptyBoxMeasurePolicy")) {
          return childNode;
        }

        fallback = childNode;
      }
    }

    return fallback;
  }

  private static boolean isInsideBounds(Object node, Float x, Float y) throws IllegalAccessException, InvocationTargetException {
    RectF nodeBounds = ComposeNodeReflector.getBounds(node);
    // Coordinates are truncated toward zero before the test, e.g. x = 99.7 becomes 99 and lies
    // inside a rect whose right edge is 100.
    return nodeBounds.contains(x.intValue(), y.intValue());
  }

  public static Deque buildTouchPath(
      float x,
      float y,
      final View view,
      final RectF viewCoordinates,
      final List primaryFilters,
      final List secondaryFilters
  ) {
    Deque touchPath = new LinkedList();
    if (!ComposeNodeReflector.isSupported()) {
      return touchPath;
    } else if (!ComposeNodeReflector.isAndroidComposeView(view)) {
      return touchPath;
    } else {
      // Bounds come from touchBoundsInRoot, so the point is made relative to the view's own
      // top-left.
      x -= viewCoordinates.left;
      y -= viewCoordinates.top;
      LinkedList pendingNodes = new LinkedList();

      try {
        Object currentNode = ComposeNodeReflector.getRootNode(view);

        while(currentNode != null) {
          TouchNodeDescriptor currentNodeDetails = ComposeNodeReflector.buildDescriptor(currentNode, primaryFilters, secondaryFilters);
          if (currentNodeDetails == null) {
            logger.warn("Could not extract LayoutNode descriptor.");
            currentNode = findTargetNode(currentNode, x, y);
          } else {
            // An unmasked node releases every held descriptor in encounter order before itself.
            // push adds to the front, so the deepest node ends at the head.
            if (currentNodeDetails.isUnmasked()) {
              while(!pendingNodes.isEmpty()) {
                TouchNodeDescriptor node = (TouchNodeDescriptor) pendingNodes.remove();
                touchPath.push(node);
              }
            }

            if (!currentNodeDetails.isMasked() && pendingNodes.isEmpty()) {
              touchPath.push(currentNodeDetails);
            } else {
              pendingNodes.add(currentNodeDetails);
            }

            currentNode = findTargetNode(currentNode, x, y);
          }
        }

        // A walk that ends inside a masked run shows only one masked placeholder, without the held
        // names.
        if (!pendingNodes.isEmpty()) {
          TouchNodeDescriptor fallbackNode = new TouchNodeDescriptor("redacted");
          fallbackNode.mask();
          touchPath.push(fallbackNode);
        }
      } catch (Throwable e) {
        logger.error("Failed to process Jetpack Compose touch path", e);
      }

      return touchPath;
    }
  }
}
