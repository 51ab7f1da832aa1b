/*
 * Reads Jetpack Compose layout internals by reflection. A static initializer resolves the classes,
 * fields and methods once, trying alternative names where the library's internals differ, and
 * stores the first failure in initError instead of throwing. Every accessor dereferences those
 * cached handles, which stay null after a failed setup, so callers must check isSupported before
 * calling anything else. getZSortedChildren, isPlaced and getBounds serve hit-testing from a root
 * LayoutNode. buildDescriptor walks a node's modifier chain and gathers its test tag, layout id
 * and text into a TouchNodeDescriptor, masking or unmasking it against two filter lists.
 */
package velnotro;

import reflection.ReflectionHelper;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ComposeNodeReflector {
  private static final Class androidComposeViewClass;
  private static final Class androidCanvasClass;
  private static final Class semanticsClass;
  private static final Class layoutIdClass;
  private static final Class graphicsLayerClass;
  private static final Field rootField;
  private static final Field modifierField;
  private static final Field isPlacedField;
  private static final Field outerField;
  private static final Field innerField;
  private static final Field propsField;
  private static final Field leftField;
  private static final Field topField;
  private static final Field rightField;
  private static final Field bottomField;
  private static final Field contentField;
  private static final Field layoutIdField;
  private static final Method zSortedChildrenMethod;
  private static final Method innerWrapperMethod;
  private static final Method touchBoundsMethod;
  private static final Method semanticsConfigMethod;
  private static final Method measurePassDelegateMethod;
  private static final Field canvasField;
  private static final Method drawMethod;
  private static final Method measurePolicyMethod;
  /**
   * Null only when every lookup in the static initializer finished; otherwise it holds the
   * Throwable that stopped it.
   */
  private static final Throwable initError;

  /**
   * The flag lives either on the node itself or on its measure pass delegate.
   * measurePassDelegateMethod is non-null exactly when LayoutNode had no isPlaced field, so its
   * presence selects which object isPlacedField is applied to.
   */
  private static void setPlaced(Object node, boolean value) throws IllegalAccessException, InvocationTargetException {
    if (measurePassDelegateMethod == null) {
      isPlacedField.set(node, value);
    } else {
      Object measurePassDelegate = measurePassDelegateMethod.invoke(node);
      isPlacedField.set(measurePassDelegate, value);
    }

  }

  /**
   * The arity follows the initializer: graphicsLayerClass is set only when no single-Canvas
   * draw$ui_release overload was found.
   */
  protected static void invokeDraw(final Object node, Object androidCanvas) throws IllegalAccessException, InvocationTargetException {
    if (graphicsLayerClass == null) {
      drawMethod.invoke(node, androidCanvas);
    } else {
      // The variant with a GraphicsLayer parameter gets null for it.
      drawMethod.invoke(node, androidCanvas, null);
    }
  }

  /**
   * Builds the Compose canvas with its no-arg constructor and then injects the platform Canvas
   * into internalCanvas; the initializer made that field accessible.
   */
  protected static Object createAndroidCanvas(Canvas canvas) throws IllegalAccessException, InstantiationException {
    Object androidCanvas = androidCanvasClass.newInstance();
    canvasField.set(androidCanvas, canvas);
    return androidCanvas;
  }

  /**
   * Returns the vector's content array as is, without copying or trimming, so findTargetNode skips
   * null entries. A null vector or non-array content yields an empty array.
   */
  protected static Object[] getZSortedChildren(final Object node) throws IllegalAccessException, InvocationTargetException {
    Object children = zSortedChildrenMethod.invoke(node);
    if (children != null) {
      Object content = contentField.get(children);
      if (content instanceof Object[]) {
        return (Object[]) content;
      }
    }

    return new Object[0];
  }

  /**
   * Valid only on a CombinedModifier; Field.get on any other object throws
   * IllegalArgumentException, which buildDescriptor uses to stop its walk.
   */
  protected static Object getInnerNode(final Object outerMod) throws IllegalAccessException {
    return innerField.get(outerMod);
  }

  /**
   * Uses the touch bounds of the node's inner coordinator. If the rect or any edge is null, an
   * empty RectF(0,0,0,0) is returned, which contains no point, so the node can never be hit.
   */
  public static RectF getBounds(final Object node) throws IllegalAccessException, InvocationTargetException {
    Object nodeWrapper = innerWrapperMethod.invoke(node);
    Object rect = touchBoundsMethod.invoke(nodeWrapper);
    if (rect != null) {
      Float left = (Float) leftField.get(rect);
      Float top = (Float) topField.get(rect);
      Float right = (Float) rightField.get(rect);
      Float bottom = (Float) bottomField.get(rect);
      if (left != null && top != null && right != null && bottom != null) {
        return new RectF(left, top, right, bottom);
      }
    }

    return new RectF();
  }

  /**
   * Names a node by the class of its measure policy rather than the node itself, falling back to
   * "Unknown" when there is no policy.
   */
  protected static String getNodeName(final Object node) throws IllegalAccessException, InvocationTargetException {
    Object measurePolicy = measurePolicyMethod.invoke(node);
    if (measurePolicy == null) return "Unknown";
    return getSimpleClassName(measurePolicy.getClass());
  }

  protected static Object getModifier(final Object node) throws IllegalAccessException {
    return modifierField.get(node);
  }

  /**
   * Example: for an anonymous class "a.b.RowKt$Row$1", getSimpleName is empty, start points past
   * the last '.', end is the first '$', giving "RowKt", and the suffix strip gives "Row". A null
   * class gives "", and if a '$' comes before the last '.' the name stays empty.
   */
  protected static String getSimpleClassName(final Class clazz) {
    String name = clazz != null ? clazz.getSimpleName() : "";
    if (clazz != null && name.isEmpty()) {
      // Anonymous classes: take the part between the package and the first '$'.
      String fqdn = clazz.getName();
      int start = fqdn.lastIndexOf('.') + 1;
      int end = fqdn.indexOf('$');
      if (start < end) {
        name = fqdn.substring(start, end);
      }
    }

    if (name.endsWith("Kt")) {
      name = name.substring(0, name.length() - 2);
    }

    return name;
  }

  /**
   * Walks the modifier chain from the outermost CombinedModifier: each step collects the combined
   * modifier and its inner element, then moves to outer. When outer is not a CombinedModifier, it
   * is collected once, getInnerNode throws and the loop ends. Any other failure also ends the walk
   * but keeps what was gathered. A null node returns null.
   */
  protected static TouchNodeDescriptor buildDescriptor(final Object node, final List primaryFilters, final List secondaryFilters) throws IllegalAccessException, InvocationTargetException {
    if (node == null) return null;
    String nodeName = getNodeName(node);
    final TouchNodeDescriptor nodeInfo = new TouchNodeDescriptor(nodeName);
    Object mod = getModifier(node);

    while (mod != null) {
      try {
        collectNode(nodeInfo, mod, primaryFilters, secondaryFilters);
        collectNode(nodeInfo, getInnerNode(mod), primaryFilters, secondaryFilters);
        mod = getOuterNode(mod);
      } catch (Throwable e) {
        break;
      }
    }

    return nodeInfo;
  }

  protected static Object getOuterNode(final Object innerMod) throws IllegalAccessException {
    return outerField.get(innerMod);
  }

  protected static Object getRootNode(final View androidComposeView) throws IllegalAccessException {
    return rootField.get(androidComposeView);
  }

  /**
   * Matches only the exact semantics class, not subclasses, and returns the configuration's props
   * only when they are a HashMap; otherwise it returns null, so collectNode tries the next kind of
   * element.
   */
  protected static HashMap getPropsMap(final Object modElement) throws IllegalAccessException, InvocationTargetException {
    if (!modElement.getClass().equals(semanticsClass)) return null;
    Object config = semanticsConfigMethod.invoke(modElement);
    Object props = propsField.get(config);
    return props instanceof HashMap ? (HashMap) props : null;
  }

  protected static Throwable getInitError() {
    return initError;
  }

  /**
   * Exact class equality, so a subclass of the Compose view is not recognised.
   */
  protected static Boolean isAndroidComposeView(final View view) {
    return view.getClass().equals(androidComposeViewClass);
  }

  /**
   * Reads the flag from the same owner that setPlaced writes.
   */
  protected static Boolean isPlaced(final Object node) throws IllegalAccessException, InvocationTargetException {
    if (measurePassDelegateMethod == null) {
      return isPlacedField.getBoolean(node);
    } else {
      Object measurePassDelegate = measurePassDelegateMethod.invoke(node);
      return isPlacedField.getBoolean(measurePassDelegate);
    }
  }

  public static boolean isSupported() {
    return initError == null;
  }

  /**
   * Clears the flag and appends the node to renewedNodes, so the caller keeps a list of nodes that
   * place can set back.
   */
  protected static void unplace(Object node, List renewedNodes) throws IllegalAccessException, InvocationTargetException {
    setPlaced(node, false);
    renewedNodes.add(node);
  }

  protected static void place(final Object node) throws IllegalAccessException, InvocationTargetException {
    setPlaced(node, true);
  }

  /**
   * Tries the element kinds in a fixed order: a semantics element first, then a layout-id element,
   * and otherwise probes the runtime class for fields named "text" and "tag". A null tag is
   * skipped; a null text is ignored by addTextValue.
   */
  protected static void collectNode(
      final TouchNodeDescriptor nodeInfo, final Object node, final List primaryFilters, final List secondaryFilters
  ) throws IllegalAccessException, InvocationTargetException {
    HashMap semanticsMap = getPropsMap(node);
    if (semanticsMap != null) {
      addSemanticsMap(nodeInfo, semanticsMap, primaryFilters, secondaryFilters);
    } else if (node.getClass().equals(layoutIdClass)) {
      addLayoutId(nodeInfo, layoutIdField.get(node), primaryFilters, secondaryFilters);
    } else {
      Field text = ReflectionHelper.findFieldOrNull(node.getClass(), "text");
      if (text != null) {
        addTextValue(nodeInfo, text.get(node));
      }

      Field tag = ReflectionHelper.findFieldOrNull(node.getClass(), "tag");
      if (tag != null) {
        Object value = tag.get(node);
        if (value != null) {
          addTestTag(nodeInfo, value, primaryFilters, secondaryFilters);
        }
      }
    }

  }

  /**
   * A primary filter match masks the node and returns before the secondary list is checked, so a
   * value in both lists ends masked. The check is filter.equals(value), so a String filter never
   * matches a non-String id. A null value changes nothing.
   */
  protected static void addLayoutId(TouchNodeDescriptor nodeInfo, Object value, List primaryFilters, List secondaryFilters) {
    if (value != null) {
      nodeInfo.setLayoutId(value.toString());

      for (Object it : primaryFilters) {
        if (it.equals(value)) {
          nodeInfo.mask();
          return;
        }
      }

      for (Object it : secondaryFilters) {
        if (it.equals(value)) {
          nodeInfo.unmask();
          break;
        }
      }

    }
  }

  /**
   * Keys are matched by the suffix of their toString, testing "TestTag" before "Text". HashMap
   * iteration order is unspecified, so the order in which entries reach the descriptor is not
   * fixed.
   */
  protected static void addSemanticsMap(
      final TouchNodeDescriptor nodeInfo, final HashMap props, final List primaryFilters, final List secondaryFilters
  ) {
    for (Map.Entry prop : (Set<Map.Entry>) props.entrySet()) {
      Object k = prop.getKey();
      if (k.toString().endsWith("TestTag")) {
        addTestTag(nodeInfo, prop.getValue(), primaryFilters, secondaryFilters);
      } else if (k.toString().endsWith("Text")) {
        addTextValue(nodeInfo, prop.getValue());
      }
    }

  }

  /**
   * The value is dereferenced, so it must be non-null; the tag-field path in collectNode checks
   * this before calling. Filter precedence is the same as in addLayoutId.
   */
  protected static void addTestTag(
      TouchNodeDescriptor nodeInfo, Object value, List primaryFilters, List secondaryFilters
  ) {
    nodeInfo.setTestTag(value.toString());

    for (Object it : primaryFilters) {
      if (it.equals(value)) {
        nodeInfo.mask();
        return;
      }
    }

    for (Object it : secondaryFilters) {
      if (it.equals(value)) {
        nodeInfo.unmask();
        break;
      }
    }

  }

  /**
   * A collection contributes only its first element's toString, and an empty collection leaves the
   * text unchanged. Besides strings, only objects whose simple class name is AnnotatedString are
   * accepted; any other type is ignored.
   */
  protected static void addTextValue(final TouchNodeDescriptor nodeInfo, Object value) {
    if (value != null) {
      if (value instanceof Collection) {
        Collection collection = (Collection) value;
        if (!collection.isEmpty()) {
          nodeInfo.setText(collection.iterator().next().toString());
        }
      } else if (value instanceof String) {
        nodeInfo.setText((String) value);
      } else if (value.getClass().getSimpleName().equals("AnnotatedString")) {
        nodeInfo.setText(value.toString());
      }

    }
  }



  static {
    // Lookups write to locals, and the finals are assigned once after the try, so every static
    // final gets exactly one value whether or not a lookup throws. Handles after the failing
    // lookup stay null.
    Throwable localInitError = null;
    Class localAndroidComposeViewClass = null;
    Class localAndroidCanvasClass = null;
    Class localSemanticsClass = null;
    Class localLayoutIdClass = null;
    Class localGraphicsLayerClass = null;
    Field localRootField = null;
    Field localModifierField = null;
    Field localIsPlacedField = null;
    Field localOuterField = null;
    Field localInnerField = null;
    Field localPropsField = null;
    Field localLeftField = null;
    Field localTopField = null;
    Field localRightField = null;
    Field localBottomField = null;
    Field localContentField = null;
    Field localLayoutIdField = null;
    Method localZSortedChildrenMethod = null;
    Method localInnerWrapperMethod = null;
    Method localTouchBoundsMethod = null;
    Method localSemanticsConfigMethod = null;
    Method localMeasurePassDelegateMethod = null;
    Field localCanvasField = null;
    Method localDrawMethod = null;
    Method localMeasurePolicyMethod = null;


    Class composeView, layoutNode, canvas, androidCanvas, nodeCoordinator, semantics, combinedMod, semanticsConfig;
    Class mutableVector, rect, layoutId;
    try {
      composeView = ReflectionHelper.loadClass("androidx.compose.ui.platform.AndroidComposeView");
      localAndroidComposeViewClass = composeView;

      androidCanvas = ReflectionHelper.loadClass("androidx.compose.ui.graphics.AndroidCanvas");
      localAndroidCanvasClass = androidCanvas;
      layoutNode = ReflectionHelper.loadClass("androidx.compose.ui.node.LayoutNode");
      canvas = ReflectionHelper.loadClass("androidx.compose.ui.graphics.Canvas");
      combinedMod = ReflectionHelper.loadClass("androidx.compose.ui.CombinedModifier");
      // Try each known semantics element class name in turn.
      semantics = ReflectionHelper.loadClassOrNull("androidx.compose.ui.semantics.SemanticsModifierCore");
      if (semantics == null) {
        semantics = ReflectionHelper.loadClassOrNull("androidx.compose.ui.semantics.AppendedSemanticsElement");
      }
      if (semantics == null) {
        semantics = ReflectionHelper.loadClass("androidx.compose.ui.semantics.AppendedSemanticsModifierNodeElement");
      }
      localSemanticsClass = semantics;
      semanticsConfig = ReflectionHelper.loadClass("androidx.compose.ui.semantics.SemanticsConfiguration");
      // The coordinator class has two possible names; the second lookup throws if it is missing
      // too.
      nodeCoordinator = ReflectionHelper.loadClassOrNull("androidx.compose.ui.node.LayoutNodeWrapper");
      if (nodeCoordinator == null) {
        nodeCoordinator = ReflectionHelper.loadClass("androidx.compose.ui.node.NodeCoordinator");
      }
      rect = ReflectionHelper.loadClass("androidx.compose.ui.geometry.Rect");
      mutableVector = ReflectionHelper.loadClass("androidx.compose.runtime.collection.MutableVector");
      // Three possible layout-id element names are tried; only the last lookup throws when none
      // exists.
      layoutId = ReflectionHelper.loadClassOrNull("androidx.compose.ui.layout.LayoutId");
      if (layoutId == null) {
        layoutId = ReflectionHelper.loadClassOrNull("androidx.compose.ui.layout.LayoutIdModifierElement");
      }
      if (layoutId == null) {
        layoutId = ReflectionHelper.loadClass("androidx.compose.ui.layout.LayoutIdElement");
      }
      localLayoutIdClass = layoutId;

      localRootField = ReflectionHelper.getField(composeView, "root");
      localCanvasField = ReflectionHelper.getField(androidCanvas, "internalCanvas");
      // internalCanvas needs explicit access before createAndroidCanvas can write to it.
      localCanvasField.setAccessible(true);
      // The modifier may be stored under either name; findField reports absence as null instead of
      // throwing.
      localModifierField = ReflectionHelper.findField(layoutNode, "modifier");
      if (localModifierField == null) {
        localModifierField = ReflectionHelper.findField(layoutNode, "_modifier");
      }

      // Without LayoutNode.isPlaced, the flag is read from the measure pass delegate.
      localIsPlacedField = ReflectionHelper.findField(layoutNode, "isPlaced");
      if (localIsPlacedField == null) {
        localMeasurePassDelegateMethod = ReflectionHelper.getMethod(layoutNode, "getMeasurePassDelegate$ui_release");
        Class layoutNodeLayoutDelegate = ReflectionHelper.loadClass("androidx.compose.ui.node.LayoutNodeLayoutDelegate$MeasurePassDelegate");
        localIsPlacedField = ReflectionHelper.getField(layoutNodeLayoutDelegate, "isPlaced");
      }
      // Applies to whichever owner supplied the field, LayoutNode or the measure pass delegate.
      localIsPlacedField.setAccessible(true);

      localOuterField = ReflectionHelper.getField(combinedMod, "outer");
      localInnerField = ReflectionHelper.getField(combinedMod, "inner");
      localPropsField = ReflectionHelper.getPrivateField(semanticsConfig, "props");
      localTopField = ReflectionHelper.getField(rect, "top");
      localLeftField = ReflectionHelper.getField(rect, "left");
      localBottomField = ReflectionHelper.getField(rect, "bottom");
      localRightField = ReflectionHelper.getField(rect, "right");
      localContentField = ReflectionHelper.getField(mutableVector, "content");
      localLayoutIdField = ReflectionHelper.getField(layoutId, "layoutId");
      // draw$ui_release takes either (Canvas) or (Canvas, GraphicsLayer).
      localDrawMethod = ReflectionHelper.findMethod(layoutNode, "draw$ui_release", canvas);
      if (localDrawMethod == null) {
        localGraphicsLayerClass = ReflectionHelper.loadClass("androidx.compose.ui.graphics.layer.GraphicsLayer");
        localDrawMethod = ReflectionHelper.findMethod(layoutNode, "draw$ui_release", canvas, localGraphicsLayerClass);
      }
      localZSortedChildrenMethod = ReflectionHelper.getMethod(layoutNode, "getZSortedChildren");
      localMeasurePolicyMethod = ReflectionHelper.getMethod(layoutNode, "getMeasurePolicy");
      localSemanticsConfigMethod = ReflectionHelper.getMethod(semantics, "getSemanticsConfiguration");
      // The inner wrapper getter has two possible names; getMethod throws if neither exists.
      localInnerWrapperMethod = ReflectionHelper.findMethod(layoutNode, "getInnerLayoutNodeWrapper$ui_release");
      if (localInnerWrapperMethod == null) {
        localInnerWrapperMethod = ReflectionHelper.getMethod(layoutNode, "getInnerCoordinator$ui_release");
      }
      localTouchBoundsMethod = ReflectionHelper.getMethod(nodeCoordinator, "touchBoundsInRoot");

    } catch (Throwable e) {
      localInitError = e;
    }

    initError = localInitError;
    androidComposeViewClass = localAndroidComposeViewClass;
    androidCanvasClass = localAndroidCanvasClass;
    semanticsClass = localSemanticsClass;
    layoutIdClass = localLayoutIdClass;
    graphicsLayerClass = localGraphicsLayerClass;
    rootField = localRootField;
    modifierField = localModifierField;
    isPlacedField = localIsPlacedField;
    outerField = localOuterField;
    innerField = localInnerField;
    propsField = localPropsField;
    leftField = localLeftField;
    topField = localTopField;
    rightField = localRightField;
    bottomField = localBottomField;
    contentField = localContentField;
    layoutIdField = localLayoutIdField;
    zSortedChildrenMethod = localZSortedChildrenMethod;
    innerWrapperMethod = localInnerWrapperMethod;
    touchBoundsMethod = localTouchBoundsMethod;
    semanticsConfigMethod = localSemanticsConfigMethod;
    measurePassDelegateMethod = localMeasurePassDelegateMethod;
    canvasField = localCanvasField;
    drawMethod = localDrawMethod;
    measurePolicyMethod = localMeasurePolicyMethod;
  }
}
