/*
 * Chains transformers: transform applies this transformer's own transformInternal, then hands the
 * result to the optional "next" transformer built during init. This lets a configuration nest any
 * number of steps. transform is final, so subclasses cannot bypass the chain.
 */
package com.zalnovio.locker.ui.providers.transformers;

import com.zalnovio.locker.ComponentDefinition;
import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.ui.provider.IPropertyTransformer;

public abstract class PropertyTransformerBase extends Initializable implements IPropertyTransformer {

    private IPropertyTransformer next;

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        next = ComponentDefinition.build(getArgs().optJSONObject("next"), getManager().getBuilder(), getTheme());
    }

    @Override
    public final Object transform(Object object) {
        Object transformed = transformInternal(object);
        return next != null ? next.transform(transformed) : transformed;
    }

    protected abstract Object transformInternal(Object object);
}
