/*
 * Routes a Jetty handler's lifecycle, bean-container, dump and request-handling methods to
 * functions in a Clojure namespace. Each method falls back to the inherited behaviour when no
 * function is bound; init, handle and main have no fallback. Loading the class first interns one
 * Var per hook name and then loads the namespace, so its definitions bind those Vars. Each call
 * looks up its Var again, so redefining a function takes effect on the next call. The constructor
 * runs init once and keeps part of its result in a public final field, reachable by the namespace
 * functions because each instance method passes the handler itself as the first argument.
 */
package ring.adapter.jetty9.handlers;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import java.io.IOException;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.util.thread.Invocable;

/**
 * Handler whose methods delegate to the matching functions in the
 * ring.adapter.jetty9.handlers.sync namespace when those are defined,
 * and to the superclass otherwise.
 */
public class SyncProxyHandler extends Handler.Abstract {

    /**
     * One private Var per hook, interned in the namespace during class initialization. Interning
     * creates the Var unbound when the namespace does not define that name, which is why every
     * method checks isBound before calling get.
     */
    private static final Var initVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-init");
    private static final Var mainVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-main");
    private static final Var stopVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-stop");
    private static final Var isStoppedVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isStopped");
    private static final Var dumpObjectsVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-dumpObjects");
    private static final Var handleVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-handle");
    private static final Var getCachedBeansVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getCachedBeans");
    private static final Var updateBeanVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-updateBean");
    private static final Var addManagedVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-addManaged");
    private static final Var removeEventListenerVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-removeEventListener");
    private static final Var getServerVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getServer");
    private static final Var containsVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-contains");
    private static final Var setBeansVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-setBeans");
    private static final Var removeBeanVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-removeBean");
    private static final Var toStringVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-toString");
    private static final Var isDumpableVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isDumpable");
    private static final Var doStopVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-doStop");
    private static final Var getBeansVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getBeans");
    private static final Var getStateVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getState");
    private static final Var dumpSelfVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-dumpSelf");
    private static final Var addBeanVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-addBean");
    private static final Var destroyVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-destroy");
    private static final Var isStoppingVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isStopping");
    private static final Var isUnmanagedVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isUnmanaged");
    private static final Var isStartedVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isStarted");
    private static final Var startVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-start");
    private static final Var getContainedBeansVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getContainedBeans");
    private static final Var updateBeansVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-updateBeans");
    private static final Var isAutoVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isAuto");
    private static final Var dumpVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-dump");
    private static final Var isStartingVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isStarting");
    private static final Var setServerVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-setServer");
    private static final Var cloneVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-clone");
    private static final Var isRunningVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isRunning");
    private static final Var manageVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-manage");
    private static final Var hashCodeVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-hashCode");
    private static final Var isManagedVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isManaged");
    private static final Var removeBeansVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-removeBeans");
    private static final Var doStartVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-doStart");
    private static final Var addEventListenerVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-addEventListener");
    private static final Var isFailedVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-isFailed");
    private static final Var setEventListenersVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-setEventListeners");
    private static final Var dumpStdErrVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-dumpStdErr");
    private static final Var equalsVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-equals");
    private static final Var unmanageVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-unmanage");
    private static final Var getEventListenersVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getEventListeners");
    private static final Var getBeanVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getBean");
    private static final Var getInvocationTypeVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getInvocationType");
    /**
     * Arity-qualified names let the namespace give a single overload its own function. Each
     * overload tries its qualified Var first, then the shared unqualified Var, then the
     * superclass. For example, updateBean(old, new) checks -updateBean-Object-Object, then
     * -updateBean, then super.updateBean.
     */
    private static final Var updateBeanObjectObjectVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-updateBean-Object-Object");
    private static final Var updateBeanObjectObjectBooleanVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-updateBean-Object-Object-boolean");
    private static final Var getBeansVoidVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getBeans-void");
    private static final Var getBeansClassVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getBeans-Class");
    private static final Var addBeanObjectVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-addBean-Object");
    private static final Var addBeanObjectBooleanVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-addBean-Object-boolean");
    private static final Var getContainedBeansClassCollectionVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getContainedBeans-Class-Collection");
    private static final Var getContainedBeansClassVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-getContainedBeans-Class");
    /**
     * The Var name contains the literal characters Object<>, so the namespace must define a symbol
     * spelled exactly this way for the array overload of updateBeans to pick it up.
     */
    private static final Var updateBeansObjectsVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-updateBeans-Object<>-Object<>");
    private static final Var updateBeansCollectionsVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-updateBeans-Collection-Collection");
    private static final Var dumpAppendableStringVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-dump-Appendable-String");
    private static final Var dumpVoidVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-dump-void");
    private static final Var dumpAppendableVar = Var.internPrivate("ring.adapter.jetty9.handlers.sync", "-dump-Appendable");

    static {
        // Static field initializers run before this block in textual order, so every Var already
        // exists when the namespace loads and binds the names it defines.
        try {
            Util.loadWithClass("/ring/adapter/jetty9/handlers/sync", SyncProxyHandler.class);
        } catch (Exception e) {
            // A load failure aborts class initialization. The JVM then marks the class unusable,
            // and later attempts to use it fail with NoClassDefFoundError instead of retrying the
            // load.
            throw new ExceptionInInitializerError(e);
        }
    }
    /**
     * Assigned once in the constructor and never reassigned. It is the only per-instance data
     * here, so anything the namespace must change over the handler's life has to live inside this
     * object rather than in a field of this class.
     */
    public final Object state;
    /**
     * Calls -init with the Ring handler function and the options map before any hook can run.
     * -init is mandatory because no inherited behaviour could produce the state value.
     */
    public SyncProxyHandler(IFn handler, IPersistentMap optsMap) {
        super();
        // The isBound check turns an unbound Var into null, so the single null test below covers
        // both an undefined name and a name bound to nil.
        Object target = initVar.isBound() ? initVar.get() : null;
        if (target == null) {
            // Construction fails outright here. An instance that never got its state is never
            // created.
            throw new UnsupportedOperationException("ring.adapter.jetty9.handlers.sync/-init not defined");
        }
        // -init must return an indexable value with at least two elements, and element 1 becomes
        // state. RT.nth on a vector shorter than two throws IndexOutOfBoundsException, which fails
        // construction.
        Object initResult = ((IFn) target).invoke(handler,optsMap);
        // the init result is [superclass-args state]; only the state is kept
        RT.nth(initResult,0);
        this.state = RT.nth(initResult,1);
    }
    /**
     * Lookup order: -addBean-Object, then the shared -addBean with (this, bean), then the
     * superclass. The shared function also serves addBean(bean, managed) with three arguments, so
     * it must accept both arities.
     */
    public boolean addBean(Object bean) {
        Object target = addBeanObjectVar.isBound() ? addBeanObjectVar.get() : null;
        if (target != null) {
            // Casting the result to boolean unboxes a Boolean. A nil return throws
            // NullPointerException, and a truthy non-Boolean such as a keyword throws
            // ClassCastException, so the function must return exactly true or false.
            return (boolean) (((IFn) target).invoke(this,bean));
        }

        target = addBeanVar.isBound() ? addBeanVar.get() : null;
        if (target == null) {
            // With no Clojure function bound under either name, the inherited container behaviour
            // applies unchanged.
            return super.addBean(bean);
        }
        return (boolean) (((IFn) target).invoke(this,bean));
    }
    /**
     * A bound -isRunning replaces the inherited state check for this query only. isStarted,
     * isStopped, isStarting, isStopping and isFailed each use their own Var, so overriding one
     * leaves the others reporting the superclass state.
     */
    public boolean isRunning() {
        Object target = isRunningVar.isBound() ? isRunningVar.get() : null;
        if (target == null) {
            return super.isRunning();
        }
        return (boolean) (((IFn) target).invoke(this));
    }
    public boolean isFailed() {
        Object target = isFailedVar.isBound() ? isFailedVar.get() : null;
        if (target == null) {
            return super.isFailed();
        }
        return (boolean) (((IFn) target).invoke(this));
    }
    /**
     * Tries -updateBean-Object-Object, then the shared -updateBean with three arguments. The same
     * shared function receives four arguments from updateBean(old, new, managed), so it must
     * handle both arities. Its return value is ignored.
     */
    public void updateBean(Object oldBean,
                           Object newBean) {
        Object target = updateBeanObjectObjectVar.isBound() ? updateBeanObjectObjectVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,oldBean,newBean);
            return;
        }

        target = updateBeanVar.isBound() ? updateBeanVar.get() : null;
        if (target == null) {
            super.updateBean(oldBean,newBean);
            return;
        }
        ((IFn) target).invoke(this,oldBean,newBean);
    }
    /**
     * The function's result is returned without a cast, so nothing here checks that it is an
     * instance of clazz.
     */
    public Object getBean(Class clazz) {
        Object target = getBeanVar.isBound() ? getBeanVar.get() : null;
        if (target == null) {
            return super.getBean(clazz);
        }
        return ((IFn) target).invoke(this,clazz);
    }
    /**
     * Fills the caller's collection instead of returning one. Tries
     * -getContainedBeans-Class-Collection, then the shared -getContainedBeans with three
     * arguments. getContainedBeans(Class) calls the same shared function with two arguments and
     * returns its result, while here the result is discarded.
     */
    public void getContainedBeans(Class clazz,
                                  java.util.Collection beans) {
        Object target = getContainedBeansClassCollectionVar.isBound() ? getContainedBeansClassCollectionVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,clazz,beans);
            return;
        }

        target = getContainedBeansVar.isBound() ? getContainedBeansVar.get() : null;
        if (target == null) {
            super.getContainedBeans(clazz,beans);
            return;
        }
        ((IFn) target).invoke(this,clazz,beans);
    }
    public boolean addEventListener(EventListener listener) {
        Object target = addEventListenerVar.isBound() ? addEventListenerVar.get() : null;
        if (target == null) {
            return super.addEventListener(listener);
        }
        return (boolean) (((IFn) target).invoke(this,listener));
    }
    public boolean isStopped() {
        Object target = isStoppedVar.isBound() ? isStoppedVar.get() : null;
        if (target == null) {
            return super.isStopped();
        }
        return (boolean) (((IFn) target).invoke(this));
    }
    public boolean isAuto(Object bean) {
        Object target = isAutoVar.isBound() ? isAutoVar.get() : null;
        if (target == null) {
            return super.isAuto(bean);
        }
        return (boolean) (((IFn) target).invoke(this,bean));
    }
    public boolean isUnmanaged(Object bean) {
        Object target = isUnmanagedVar.isBound() ? isUnmanagedVar.get() : null;
        if (target == null) {
            return super.isUnmanaged(bean);
        }
        return (boolean) (((IFn) target).invoke(this,bean));
    }
    public boolean removeEventListener(EventListener listener) {
        Object target = removeEventListenerVar.isBound() ? removeEventListenerVar.get() : null;
        if (target == null) {
            return super.removeEventListener(listener);
        }
        return (boolean) (((IFn) target).invoke(this,listener));
    }
    /**
     * A bound -destroy replaces the inherited destroy entirely. Nothing the superclass does on
     * destroy happens unless the function does it itself.
     */
    public void destroy() {
        Object target = destroyVar.isBound() ? destroyVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this);
            return;
        }

        super.destroy();
    }
    public void dumpStdErr() {
        Object target = dumpStdErrVar.isBound() ? dumpStdErrVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this);
            return;
        }

        super.dumpStdErr();
    }
    /**
     * equals and hashCode fall back independently. Handlers that -equals treats as equal must also
     * get equal -hashCode results, or they behave inconsistently as keys in hash-based
     * collections.
     */
    public boolean equals(Object other) {
        Object target = equalsVar.isBound() ? equalsVar.get() : null;
        if (target == null) {
            return super.equals(other);
        }
        return (boolean) (((IFn) target).invoke(this,other));
    }
    public void manage(Object bean) {
        Object target = manageVar.isBound() ? manageVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,bean);
            return;
        }

        super.manage(bean);
    }
    public boolean isDumpable(Object object) {
        Object target = isDumpableVar.isBound() ? isDumpableVar.get() : null;
        if (target == null) {
            return super.isDumpable(object);
        }
        return (boolean) (((IFn) target).invoke(this,object));
    }
    /**
     * Array overload: tries -updateBeans-Object<>-Object<>, then the shared -updateBeans. The
     * Collection overload also passes collections to that shared function, so it must accept both
     * arrays and collections.
     */
    public void updateBeans(Object[] oldBeans,
                            Object[] newBeans) {
        Object target = updateBeansObjectsVar.isBound() ? updateBeansObjectsVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,oldBeans,newBeans);
            return;
        }

        target = updateBeansVar.isBound() ? updateBeansVar.get() : null;
        if (target == null) {
            super.updateBeans(oldBeans,newBeans);
            return;
        }
        ((IFn) target).invoke(this,oldBeans,newBeans);
    }
    public boolean isStarted() {
        Object target = isStartedVar.isBound() ? isStartedVar.get() : null;
        if (target == null) {
            return super.isStarted();
        }
        return (boolean) (((IFn) target).invoke(this));
    }
    /**
     * A function result that is not an Invocable.InvocationType constant fails this cast with
     * ClassCastException. A nil result passes through as null.
     */
    public Invocable.InvocationType getInvocationType() {
        Object target = getInvocationTypeVar.isBound() ? getInvocationTypeVar.get() : null;
        if (target == null) {
            return super.getInvocationType();
        }
        return (Invocable.InvocationType) (((IFn) target).invoke(this));
    }
    public List getEventListeners() {
        Object target = getEventListenersVar.isBound() ? getEventListenersVar.get() : null;
        if (target == null) {
            return super.getEventListeners();
        }
        return (List) (((IFn) target).invoke(this));
    }
    /**
     * No-argument overload: tries -getBeans-void, then the shared -getBeans called with the
     * handler only. getBeans(Class) calls the same shared function with an extra class argument,
     * so it must support both arities.
     */
    public java.util.Collection getBeans() {
        Object target = getBeansVoidVar.isBound() ? getBeansVoidVar.get() : null;
        if (target != null) {
            return (java.util.Collection) (((IFn) target).invoke(this));
        }

        target = getBeansVar.isBound() ? getBeansVar.get() : null;
        if (target == null) {
            return super.getBeans();
        }
        return (java.util.Collection) (((IFn) target).invoke(this));
    }
    public boolean isManaged(Object bean) {
        Object target = isManagedVar.isBound() ? isManagedVar.get() : null;
        if (target == null) {
            return super.isManaged(bean);
        }
        return (boolean) (((IFn) target).invoke(this,bean));
    }
    /**
     * A non-String result throws ClassCastException, and nil becomes a null toString value, which
     * string concatenation prints as "null".
     */
    public String toString() {
        Object target = toStringVar.isBound() ? toStringVar.get() : null;
        if (target == null) {
            return super.toString();
        }
        return (String) (((IFn) target).invoke(this));
    }
    public boolean contains(Object bean) {
        Object target = containsVar.isBound() ? containsVar.get() : null;
        if (target == null) {
            return super.contains(bean);
        }
        return (boolean) (((IFn) target).invoke(this,bean));
    }
    public java.util.Collection getContainedBeans(Class clazz) {
        Object target = getContainedBeansClassVar.isBound() ? getContainedBeansClassVar.get() : null;
        if (target != null) {
            return (java.util.Collection) (((IFn) target).invoke(this,clazz));
        }

        target = getContainedBeansVar.isBound() ? getContainedBeansVar.get() : null;
        if (target == null) {
            return super.getContainedBeans(clazz);
        }
        return (java.util.Collection) (((IFn) target).invoke(this,clazz));
    }
    /**
     * Clojure integers arrive as Long, and intValue keeps only the low 32 bits. A result of
     * 4294967301 (2^32 + 5) yields 5, and a nil result throws NullPointerException.
     */
    public int hashCode() {
        Object target = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        if (target == null) {
            return super.hashCode();
        }
        return ((Number) (((IFn) target).invoke(this))).intValue();
    }
    /**
     * A bound -setEventListeners replaces the inherited listener replacement completely. Any
     * registration the superclass performs for each listener is skipped unless the function
     * repeats it.
     */
    public void setEventListeners(java.util.Collection listeners) {
        Object target = setEventListenersVar.isBound() ? setEventListenersVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,listeners);
            return;
        }

        super.setEventListeners(listeners);
    }
    /**
     * A bound -start replaces the inherited way of starting a child lifecycle, so the child starts
     * only if the function starts it. stop(LifeCycle) follows the same rule with -stop.
     */
    public void start(LifeCycle lifeCycle) throws Exception {
        Object target = startVar.isBound() ? startVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,lifeCycle);
            return;
        }

        super.start(lifeCycle);
    }
    public void unmanage(Object bean) {
        Object target = unmanageVar.isBound() ? unmanageVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,bean);
            return;
        }

        super.unmanage(bean);
    }
    public boolean isStarting() {
        Object target = isStartingVar.isBound() ? isStartingVar.get() : null;
        if (target == null) {
            return super.isStarting();
        }
        return (boolean) (((IFn) target).invoke(this));
    }
    /**
     * The result must be a String or nil. Anything else fails the cast, which breaks dump output
     * that includes this handler's own line.
     */
    public String dumpSelf() {
        Object target = dumpSelfVar.isBound() ? dumpSelfVar.get() : null;
        if (target == null) {
            return super.dumpSelf();
        }
        return (String) (((IFn) target).invoke(this));
    }
    /**
     * Collection overload: tries -updateBeans-Collection-Collection, then the shared -updateBeans
     * with the two collections. Compare the array overload, which passes arrays to the same shared
     * function.
     */
    public void updateBeans(java.util.Collection oldBeans,
                            java.util.Collection newBeans) {
        Object target = updateBeansCollectionsVar.isBound() ? updateBeansCollectionsVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,oldBeans,newBeans);
            return;
        }

        target = updateBeansVar.isBound() ? updateBeansVar.get() : null;
        if (target == null) {
            super.updateBeans(oldBeans,newBeans);
            return;
        }
        ((IFn) target).invoke(this,oldBeans,newBeans);
    }
    /**
     * The three dump overloads share one fallback Var, each calling it with a different argument
     * count. dump() passes (this), dump(Appendable) passes (this, out), and this overload passes
     * (this, out, indent). The shared -dump therefore needs all three arities, and only dump()
     * uses its return value.
     */
    public void dump(Appendable out,
                     String indent) throws IOException {
        Object target = dumpAppendableStringVar.isBound() ? dumpAppendableStringVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,out,indent);
            return;
        }

        // Reached only when -dump-Appendable-String is unbound. The shared -dump is then called
        // with the same three arguments.
        target = dumpVar.isBound() ? dumpVar.get() : null;
        if (target == null) {
            super.dump(out,indent);
            return;
        }
        ((IFn) target).invoke(this,out,indent);
    }
    /**
     * The function's result is returned as it is, without a cast or a check that it is a
     * SyncProxyHandler.
     */
    public Object clone() throws CloneNotSupportedException {
        Object target = cloneVar.isBound() ? cloneVar.get() : null;
        if (target == null) {
            return super.clone();
        }
        return (((IFn) target).invoke(this));
    }
    /**
     * Jetty calls this for each request. A true result means this handler has taken the request
     * and will complete callback; false lets Jetty treat the request as not handled here.
     */
    public boolean handle(Request request,
                          Response response,
                          Callback callback) throws Exception {
        // Unlike the other hooks, handle has no inherited implementation to fall back to, so
        // -handle is mandatory.
        Object target = handleVar.isBound() ? handleVar.get() : null;
        if (target == null) {
            // This is thrown on each request rather than at construction or start, so an undefined
            // -handle only shows up once traffic arrives.
            throw new UnsupportedOperationException("ring.adapter.jetty9.handlers.sync/-handle not defined");
        }
        // A nil or non-Boolean return fails the unboxing cast. The exception then propagates out
        // of handle to Jetty.
        return (boolean) (((IFn) target).invoke(this,request,response,callback));
    }
    /**
     * Tries -getBeans-Class, then the shared -getBeans with (this, clazz). The result must be a
     * Collection or nil, or the cast throws ClassCastException.
     */
    public java.util.Collection getBeans(Class clazz) {
        Object target = getBeansClassVar.isBound() ? getBeansClassVar.get() : null;
        if (target != null) {
            return (java.util.Collection) (((IFn) target).invoke(this,clazz));
        }

        target = getBeansVar.isBound() ? getBeansVar.get() : null;
        if (target == null) {
            return super.getBeans(clazz);
        }
        return (java.util.Collection) (((IFn) target).invoke(this,clazz));
    }
    /**
     * A bound -doStop replaces the inherited stop step rather than adding to it. Whatever the
     * superclass does when stopping is skipped unless the function does equivalent work.
     */
    public void doStop() throws Exception {
        Object target = doStopVar.isBound() ? doStopVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this);
            return;
        }

        super.doStop();
    }
    /**
     * A bound -doStart replaces the inherited start step entirely. If the function does not
     * reproduce the superclass's start behaviour, that behaviour is skipped when the handler
     * starts.
     */
    public void doStart() throws Exception {
        Object target = doStartVar.isBound() ? doStartVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this);
            return;
        }

        super.doStart();
    }
    /**
     * The function must return a Server or nil. Other values fail the cast with
     * ClassCastException.
     */
    public Server getServer() {
        Object target = getServerVar.isBound() ? getServerVar.get() : null;
        if (target == null) {
            return super.getServer();
        }
        return (Server) (((IFn) target).invoke(this));
    }
    /**
     * There is no arity-qualified Var for this method, so -getCachedBeans is called directly with
     * (this, clazz) and its result is cast to Collection.
     */
    public java.util.Collection getCachedBeans(Class clazz) {
        Object target = getCachedBeansVar.isBound() ? getCachedBeansVar.get() : null;
        if (target == null) {
            return super.getCachedBeans(clazz);
        }
        return (java.util.Collection) (((IFn) target).invoke(this,clazz));
    }
    public boolean removeBean(Object bean) {
        Object target = removeBeanVar.isBound() ? removeBeanVar.get() : null;
        if (target == null) {
            return super.removeBean(bean);
        }
        return (boolean) (((IFn) target).invoke(this,bean));
    }
    /**
     * A bound -setBeans takes over completely, and the inherited bean replacement does not run.
     */
    public void setBeans(java.util.Collection beans) {
        Object target = setBeansVar.isBound() ? setBeansVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,beans);
            return;
        }

        super.setBeans(beans);
    }
    public boolean isStopping() {
        Object target = isStoppingVar.isBound() ? isStoppingVar.get() : null;
        if (target == null) {
            return super.isStopping();
        }
        return (boolean) (((IFn) target).invoke(this));
    }
    /**
     * A bound -addManaged replaces the inherited registration of lifeCycle as a managed child.
     */
    public void addManaged(LifeCycle lifeCycle) {
        Object target = addManagedVar.isBound() ? addManagedVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,lifeCycle);
            return;
        }

        super.addManaged(lifeCycle);
    }
    /**
     * Tries -dump-void, then the shared -dump with the handler only. Its result is cast to String
     * here, so the shared function must return a string for this arity even though the other dump
     * arities discard its result.
     */
    public String dump() {
        Object target = dumpVoidVar.isBound() ? dumpVoidVar.get() : null;
        if (target != null) {
            return (String) (((IFn) target).invoke(this));
        }

        target = dumpVar.isBound() ? dumpVar.get() : null;
        if (target == null) {
            return super.dump();
        }
        return (String) (((IFn) target).invoke(this));
    }
    /**
     * Mirrors start(LifeCycle): a bound -stop means the child is stopped only if the function
     * stops it.
     */
    public void stop(LifeCycle lifeCycle) throws Exception {
        Object target = stopVar.isBound() ? stopVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,lifeCycle);
            return;
        }

        super.stop(lifeCycle);
    }
    /**
     * A bound -setServer means the inherited setServer does not run, so getServer's fallback
     * reports only what the superclass was last given.
     */
    public void setServer(Server server) {
        Object target = setServerVar.isBound() ? setServerVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,server);
            return;
        }

        super.setServer(server);
    }
    /**
     * Tries -dump-Appendable, then the shared -dump with (this, out). The function writes to out
     * itself, and its return value is ignored.
     */
    public void dump(Appendable out) throws IOException {
        Object target = dumpAppendableVar.isBound() ? dumpAppendableVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,out);
            return;
        }

        target = dumpVar.isBound() ? dumpVar.get() : null;
        if (target == null) {
            super.dump(out);
            return;
        }
        ((IFn) target).invoke(this,out);
    }
    /**
     * items reaches the function as a single Java array argument, not spread into separate
     * arguments.
     */
    public void dumpObjects(Appendable out,
                            String indent,
                            Object[] items) throws IOException {
        Object target = dumpObjectsVar.isBound() ? dumpObjectsVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,out,indent,items);
            return;
        }

        super.dumpObjects(out,indent,items);
    }
    /**
     * A non-String result fails the cast. nil passes through as a null state name.
     */
    public String getState() {
        Object target = getStateVar.isBound() ? getStateVar.get() : null;
        if (target == null) {
            return super.getState();
        }
        return (String) (((IFn) target).invoke(this));
    }
    /**
     * A bound -removeBeans replaces the inherited removal of all beans entirely.
     */
    public void removeBeans() {
        Object target = removeBeansVar.isBound() ? removeBeansVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this);
            return;
        }

        super.removeBeans();
    }
    public void updateBean(Object oldBean,
                           Object newBean,
                           boolean managed) {
        // Tries -updateBean-Object-Object-boolean, then the shared -updateBean with four
        // arguments. managed is passed as Boolean.TRUE or Boolean.FALSE because IFn takes only
        // objects.
        Object target = updateBeanObjectObjectBooleanVar.isBound() ? updateBeanObjectObjectBooleanVar.get() : null;
        if (target != null) {
            ((IFn) target).invoke(this,oldBean,newBean,managed ? Boolean.TRUE : Boolean.FALSE);
            return;
        }

        target = updateBeanVar.isBound() ? updateBeanVar.get() : null;
        if (target == null) {
            super.updateBean(oldBean,newBean,managed);
            return;
        }
        ((IFn) target).invoke(this,oldBean,newBean,managed ? Boolean.TRUE : Boolean.FALSE);
    }
    /**
     * Tries -addBean-Object-boolean, then the shared -addBean with (this, bean, managed), where
     * managed arrives boxed. The result must be exactly true or false, as in the one-argument
     * overload.
     */
    public boolean addBean(Object bean,
                           boolean managed) {
        Object target = addBeanObjectBooleanVar.isBound() ? addBeanObjectBooleanVar.get() : null;
        if (target != null) {
            return (boolean) (((IFn) target).invoke(this,bean,managed ? Boolean.TRUE : Boolean.FALSE));
        }

        target = addBeanVar.isBound() ? addBeanVar.get() : null;
        if (target == null) {
            return super.addBean(bean,managed);
        }
        return (boolean) (((IFn) target).invoke(this,bean,managed ? Boolean.TRUE : Boolean.FALSE));
    }
    /**
     * Static entry point, so the function receives no handler instance. The command-line strings
     * are spread as separate arguments because applyTo unpacks the seq.
     */
    public static void main(String[] args) {
        Object target = SyncProxyHandler.mainVar.isBound() ? SyncProxyHandler.mainVar.get() : null;
        if (target != null) {
            ((IFn) target).applyTo(RT.seq(args));
            return;
        }
        // main has no inherited fallback, so an unbound -main always ends here.
        throw new UnsupportedOperationException("ring.adapter.jetty9.handlers.sync/-main not defined");
    }
}
