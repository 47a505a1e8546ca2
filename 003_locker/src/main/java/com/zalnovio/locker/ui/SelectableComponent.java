/*
 * Adds selection to a JSON-configured component: radio-group membership, toggling, a timed
 * automatic reset, a selected flag kept in UI-level preferences, and reporting to a property bag.
 * onInitComplete reads the arguments and joins the group. OnViewCreated restores a saved or
 * configured selection by simulating a click, and onClick drives setSelected and
 * reportPropertyBag. The flag lives in an IValueProvider when one exists, otherwise in the view's
 * selected state.
 */
package com.zalnovio.locker.ui;

import android.view.View;

import com.zalnovio.locker.ServiceLocator;
import com.zalnovio.locker.manager.ISelectable;
import com.zalnovio.locker.manager.IPreferencesManager;
import com.zalnovio.locker.manager.IPropertyBagManager;

public abstract class SelectableComponent extends ComponentBase implements ISelectable {

    private String groupId;
    private boolean isSelectable;
    private boolean isToggle;
    private int resetInterval;

    // selectedCounter used to check valid timeouts for resetInterval
    private volatile int selectedCounter;
    private String propertyBagGroupId;
    private boolean saveSelectedState;

    public String getPropertyBagGroupId() {
        return propertyBagGroupId;
    }

    public int getResetInterval() {
        return resetInterval;
    }

    protected boolean getSaveSelectedState() {
        return saveSelectedState;
    }

    protected boolean isToggle() {
        return isToggle;
    }

    protected boolean isSelectable() {
        return isSelectable;
    }

    protected String getGroupId() {
        return groupId;
    }

    @Override
    protected void onInitComplete() {
        super.onInitComplete();

        this.resetInterval = getArgs().optInt("resetInterval");
        this.propertyBagGroupId = getArgs().optString("propertyBag", null);
        this.isToggle = getArgs().optBoolean("toggle", false);
        this.isSelectable = getArgs().optBoolean("selectable", false);
        this.groupId = getArgs().optString("group", null);
        // Persistence defaults to on, unlike the other flags, which default to false.
        // resetInterval defaults to 0, which means no automatic reset.
        this.saveSelectedState = getArgs().optBoolean("saveSelectedState", true);

        // Only selectable members with a group join it. Subclasses that override isSelectable to
        // return true join whenever a group is set.
        if (getGroupId() != null && isSelectable()) {
            getManager().getSelectableGroupsManager().registerSelectableRadioItem(getGroupId(), this);
        }
    }

    protected boolean getSavedSelected() {

        boolean savedSelectedState = false;

        if (getSaveSelectedState()) {

            IPreferencesManager preferencesManager = ServiceLocator.getService(IPreferencesManager.class,
                    new Object[0]);
            // The key is the unique id plus a suffix, so id 42 maps to "42_widget_selected".
            // setSavedSelected and hasSelectedBeenSet build the same key.
            String key = String.valueOf(getUniqueId()) + "_widget_selected";

            savedSelectedState = preferencesManager.getBooleanSetting(IPreferencesManager.Level.UI, key);

        }

        return savedSelectedState;
    }

    protected void setSavedSelected(boolean value) {

        IPreferencesManager preferencesManager = ServiceLocator.getService(IPreferencesManager.class,
                new Object[0]);

        String key = String.valueOf(getUniqueId()) + "_widget_selected";

        preferencesManager.saveBoolean(IPreferencesManager.Level.UI, key, value);
    }

    protected boolean hasSelectedBeenSet() {
        boolean selectedStateKeyExists = false;

        if (getSaveSelectedState()) {

            IPreferencesManager preferencesManager = ServiceLocator.getService(IPreferencesManager.class,
                    new Object[0]);
            String key = String.valueOf(getUniqueId()) + "_widget_selected";

            selectedStateKeyExists = preferencesManager.contains(IPreferencesManager.Level.UI, key);

        }

        return selectedStateKeyExists;

    }

    @Override
    public void setSelected(boolean value) {
        selectedCounter++;
        if (value) {
            // Selecting clears the group before this item's own state is written below.
            // Deselecting leaves the group alone.
            getManager().getSelectableGroupsManager().clearRadioGroup(getGroupId());
        }
        setSavedSelected(value);

        View vw = getView();
        if (vw != null) {
            vw.setSelected(value);
            IValueProvider valueProvider = getValueProvider();
            if (valueProvider != null) {
                valueProvider.setValue(value);
            }
            if (value && getResetInterval() > 0) {
                // Each call bumps selectedCounter, so a reset runs only if no setSelected came in
                // between. With resetInterval 2000, selecting at 0 ms and again at 1000 ms makes
                // the first callback see 1 against 2 and do nothing; the second callback deselects
                // at 3000 ms.
                final int counter = selectedCounter;
                vw.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (counter == selectedCounter) {
                            setSelected(false);
                            reportPropertyBag();
                        }
                    }
                }, getResetInterval());
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (getGroupId() != null) {
            getManager().getSelectableGroupsManager().unregisterSelectableRadioItem(getGroupId(), this);
        }
    }

    protected void setSelected() {
        setSelected(true);
    }

    @Override
    public boolean getSelected() {
        IValueProvider valueProvider = getValueProvider();
        // A value provider's value must be a non-null Boolean for this unboxing cast. Without a
        // provider, a view must exist.
        return valueProvider != null ? (Boolean) valueProvider.getValue() : getView().isSelected();
    }

    @Override
    protected void OnViewCreated(View view) {
        super.OnViewCreated(view);
        if (isSelectable()) {
            IValueProvider valueProvider = getValueProvider();
            if (valueProvider != null) {
                if ((Boolean) valueProvider.getValue()) {
                    setSelected();
                }
            } else {
                // should we save the state of the radio buttons?
                if (getSavedSelected()) {
                    // Restoring goes through onClick, so toggle handling, property-bag reporting
                    // and subclass onClick work, such as TextComponent running its action, happen
                    // too. A stored true wins, and the "selected" argument applies only when
                    // nothing has been stored.
                    onClick();
                } else if (!hasSelectedBeenSet() && getArgs().optBoolean("selected")) {
                    onClick();
                }
            }
        }
    }

    void reportPropertyBag() {
        if (getPropertyBagGroupId() != null) {
            IPropertyBagManager pb = ServiceLocator.getService(IPropertyBagManager.class,
                    new Object[0]);
            pb.setPropertyItem(getPropertyBagGroupId(), !getSelected() ? null : (ISelectable) this);
        }
    }

    protected void onClick() {
        if (isSelectable()) {
            // A toggle flips its state. Otherwise a click always selects, so clicking an already
            // selected item clears the group again and restarts any reset timer.
            if (isToggle()) {
                setSelected(!getSelected());
            } else {
                setSelected();
            }
            reportPropertyBag();
        }
    }
}
