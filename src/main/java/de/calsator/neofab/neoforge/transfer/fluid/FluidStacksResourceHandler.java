package de.calsator.neofab.neoforge.transfer.fluid;

import de.calsator.neofab.neoforge.fluids.FluidStack;
import de.calsator.neofab.neoforge.transfer.ResourceHandler;
import de.calsator.neofab.neoforge.transfer.transaction.Transaction;

import java.util.Arrays;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Fluid tanks: a fixed number of slots, each holding up to the same capacity of one fluid.
 * Changes happen inside a {@link Transaction}: they are undone if it closes without a commit,
 * and {@link #onContentsChanged} reports each changed slot when it commits.
 */
public class FluidStacksResourceHandler implements ResourceHandler<FluidResource> {
    private static final String KEY_FLUID = "fluid";
    private static final String KEY_AMOUNT = "amount";

    private final int capacity;
    private final FluidResource[] resources;
    private final int[] amounts;

    /** Creates {@code size} empty slots of {@code capacity} millibuckets each. */
    public FluidStacksResourceHandler(int size, int capacity) {
        this.capacity = capacity;
        this.resources = new FluidResource[size];
        this.amounts = new int[size];
        Arrays.fill(resources, FluidResource.EMPTY);
    }

    /** Whether the slot may hold the resource; every fluid is allowed unless overridden. */
    public boolean isValid(int index, FluidResource resource) {
        return true;
    }

    /** Called once per changed slot when a transaction commits, with what the slot held before it. */
    protected void onContentsChanged(int index, FluidStack previous) {
    }

    /** The amount in the slot, in millibuckets. */
    public long getAmountAsLong(int index) {
        return amounts[index];
    }

    /** The fluid in the slot; {@link FluidResource#EMPTY} when the slot is empty. */
    public FluidResource getResource(int index) {
        return resources[index];
    }

    /**
     * Moves up to {@code amount} of the fluid into one slot.
     *
     * @return the amount moved: 0 if the slot refuses the fluid or holds another one, else at
     *     most the room left
     */
    public int insert(int index, FluidResource resource, int amount, Transaction transaction) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        if (!resources[index].isEmpty() && !resources[index].equals(resource)) return 0;
        int moved = Math.min(amount, capacity - amounts[index]);
        if (moved <= 0) return 0;
        enlist(transaction);
        resources[index] = resource;
        amounts[index] += moved;
        return moved;
    }

    /** Moves up to {@code amount} of the fluid into the slots, in slot order. */
    @Override
    public int insert(FluidResource resource, int amount, Transaction transaction) {
        int moved = 0;
        for (int index = 0; index < resources.length && moved < amount; index++) {
            moved += insert(index, resource, amount - moved, transaction);
        }
        return moved;
    }

    /**
     * Moves up to {@code amount} of the fluid out of one slot.
     *
     * @return the amount moved: 0 if the slot holds another fluid, else at most what it holds
     */
    public int extract(int index, FluidResource resource, int amount, Transaction transaction) {
        if (resource.isEmpty() || amount <= 0 || !resources[index].equals(resource)) return 0;
        int moved = Math.min(amount, amounts[index]);
        if (moved <= 0) return 0;
        enlist(transaction);
        amounts[index] -= moved;
        if (amounts[index] == 0) resources[index] = FluidResource.EMPTY;
        return moved;
    }

    /** Writes every non-empty slot into a child named by its index. */
    public void serialize(ValueOutput output) {
        for (int index = 0; index < resources.length; index++) {
            if (amounts[index] <= 0) continue;
            Identifier id = BuiltInRegistries.FLUID.getKey(resources[index].getFluid());
            if (id == null) throw new IllegalStateException("Fluid " + resources[index].getFluid() + " is not registered");
            ValueOutput slot = output.child(Integer.toString(index));
            slot.putString(KEY_FLUID, id.toString());
            slot.putLong(KEY_AMOUNT, amounts[index]);
        }
    }

    /**
     * Reads the slots written by {@link #serialize}; slots without data become empty, unknown
     * fluids are dropped and amounts are limited to the capacity. Reports no changes.
     */
    public void deserialize(ValueInput input) {
        for (int index = 0; index < resources.length; index++) {
            resources[index] = FluidResource.EMPTY;
            amounts[index] = 0;
            ValueInput slot = input.child(Integer.toString(index)).orElse(null);
            if (slot == null) continue;
            String id = slot.getStringOr(KEY_FLUID, "");
            Fluid fluid = id.isEmpty() ? null : BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
            FluidResource resource = fluid == null ? FluidResource.EMPTY : FluidResource.of(fluid);
            int amount = Math.clamp(slot.getLongOr(KEY_AMOUNT, 0), 0, capacity);
            if (resource.isEmpty() || amount == 0) continue;
            resources[index] = resource;
            amounts[index] = amount;
        }
    }

    /** Enlists in the transaction, remembering the slots as they are before the first change. */
    private void enlist(Transaction transaction) {
        FluidResource[] savedResources = resources.clone();
        int[] savedAmounts = amounts.clone();
        transaction.enlist(this, () -> {
            System.arraycopy(savedResources, 0, resources, 0, resources.length);
            System.arraycopy(savedAmounts, 0, amounts, 0, amounts.length);
        }, () -> {
            for (int index = 0; index < resources.length; index++) {
                if (!savedResources[index].equals(resources[index]) || savedAmounts[index] != amounts[index]) {
                    onContentsChanged(index, new FluidStack(savedResources[index].getFluid(), savedAmounts[index]));
                }
            }
        });
    }
}
