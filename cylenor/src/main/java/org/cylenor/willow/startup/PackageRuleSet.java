package org.cylenor.willow.startup;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;
import org.apache.commons.digester.SetPropertiesRule;

/**
 * The rules that read a process package (the XPDL subset of the engine) into a
 * <code>WorkflowPackage</code>, the root object of the digester. The Ids of the
 * package, its processes, activities and transitions are their UUIDs.
 */
public class PackageRuleSet extends RuleSetBase {

    /**
     * The matching pattern prefix to use for recognizing our elements.
     */
    protected String prefix = null;

    public PackageRuleSet() {
        this("");
    }

    public PackageRuleSet(String prefix) {
        super();
        this.namespaceURI = null;
        this.prefix = prefix;
    }

    /**
     * Add the set of Rule instances defined in this RuleSet to the
     * specified <code>Digester</code> instance, associating them with
     * our namespace URI (if any).  This method should only be called
     * by a Digester instance.
     *
     * @param digester Digester instance to which the new Rule instances
     *  should be added.
     */
    public void addRuleInstances(Digester digester) {
        String[] names = new String[] { "Id", "Name" };
        String[] properties = new String[] { "UUID", "name" };

        String pkg = prefix + "Package";
        digester.addObjectCreate(pkg, "org.cylenor.workflow.xpdl.WorkflowPackage");
        digester.addRule(pkg, new SetPropertiesRule(names, properties));

        String process = pkg + "/WorkflowProcesses/WorkflowProcess";
        digester.addObjectCreate(process, "org.cylenor.workflow.xpdl.WorkflowProcess");
        digester.addRule(process, new SetPropertiesRule(names, properties));
        digester.addSetNext(process, "addWorkflowProcess", "org.cylenor.workflow.xpdl.WorkflowProcess");

        String activity = process + "/Activities/Activity";
        digester.addObjectCreate(activity, "org.cylenor.workflow.xpdl.WorkflowActivity");
        digester.addRule(activity, new SetPropertiesRule(names, properties));
        digester.addSetNext(activity, "addWorkflowActivity", "org.cylenor.workflow.xpdl.WorkflowActivity");

        digester.addCallMethod(activity + "/Performer", "setPerformer", 0);

        digester.addCallMethod(activity + "/Route", "setRoute", 1, new Class[] { Boolean.TYPE });
        digester.addObjectParam(activity + "/Route", 0, Boolean.TRUE);

        String join = activity + "/TransitionRestrictions/TransitionRestriction/Join";
        digester.addCallMethod(join, "setJoinType", 1);
        digester.addCallParam(join, 0, "Type");

        String transition = process + "/Transitions/Transition";
        digester.addObjectCreate(transition, "org.cylenor.workflow.xpdl.WorkflowTransition");
        digester.addRule(transition, new SetPropertiesRule(
                new String[] { "Id", "From", "To" }, new String[] { "UUID", "from", "to" }));
        digester.addSetNext(transition, "addWorkflowTransition", "org.cylenor.workflow.xpdl.WorkflowTransition");
    }
}
