package oracle.adfinternal.controller.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.adf.controller.v2.lifecycle.ADFLifecycle;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;

/** Stand-in of ADF: the page lifecycle and its phase listeners. */
public class ADFLifecycleImpl extends ADFLifecycle {

  private final List<PagePhaseListenerWrapper> mListeners = new ArrayList<PagePhaseListenerWrapper>();

  /**
   * Ignores beforeIds and afterIds, which ADF uses to order the listener among others.
   */
  public void addPagePhaseListener(PagePhaseListener listener, String id, Set beforeIds, Set afterIds) {
    mListeners.add(new PagePhaseListenerWrapper(listener, id));
  }

  static class PagePhaseListenerWrapper {

    private final PagePhaseListener mListener;
    private final String mId;

    PagePhaseListenerWrapper(PagePhaseListener listener, String id) {
      mListener = listener;
      mId = id;
    }

    String getId() {
      return mId;
    }
  }
}
