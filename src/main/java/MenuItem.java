/**
 * Pairs a menu label with an integer action code; SlotMachineScreen builds these in openMenu and
 * passes getAction to runMenuAction.
 */
public class MenuItem
{

    public MenuItem(SlotMachineScreen parent, String label, int action)
    {
        this.owner = parent;
        this.label = label;
        this.action = action;
    }

    public String getLabel()
    {
        return label;
    }

    public int getAction()
    {
        return action;
    }

    private String label;
    private int action;

    private final SlotMachineScreen owner;
}
