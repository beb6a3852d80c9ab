package de.ixvenia.dtcfurniture.blockentity;

import de.calsator.furniture.port263.FuelApi;
import de.calsator.neofab.Bruecke;
import de.ixvenia.dtcfurniture.api.power.PowerModuleBlockEntity;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The block entity behind the cooking appliances.
 *
 * <p>Everything an appliance does with food lives in {@link Cooking}; this
 * class adds the per-kind behaviour on top: the grill burns its own fuel, the
 * toaster runs on redstone, and every other kind cooks over a heat source
 * directly below it (a lit block, a lit campfire, fire, magma or lava).
 */
public class CookerBlockEntity extends PowerModuleBlockEntity implements TickingFurniture {

    /**
     * The catalog entry for this block; its kind string picks the heat source and the cooking
     * mode.
     */
    private final BlockSpec spec;
    /** The food slots; the count comes from the spec. */
    private final NonNullList<ItemStack> food;
    /** The per-slot cook progress over {@link #food}. */
    private final Cooking cooking;
    /** The grill's fuel, at most 16 items. */
    private ItemStack fuel = ItemStack.EMPTY;
    /**
     * Ticks left on the grill's current fuel item; zero means no fire. It is saved, so a reloaded
     * grill keeps burning.
     */
    private int burn;

    public CookerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.spec = ((FurnitureBlock) state.getBlock()).spec();
        // At least one slot, even when the spec asks for none or for a negative count.
        this.food = NonNullList.withSize(Math.max(1, spec.cookSlots), ItemStack.EMPTY);
        // The toaster cooks three times as fast as every other appliance.
        this.cooking = new Cooking(() -> food, "toaster".equals(spec.kind) ? 3 : 1);
    }

    public BlockSpec spec() {
        return spec;
    }

    /** The food slots of this appliance. */
    public NonNullList<ItemStack> food() {
        return food;
    }

    /**
     * Place one item from the given stack; {@code false} (so nothing happens)
     * when the item has no recipe in this kind of device or every slot is full.
     */
    public boolean addFood(ItemStack held) {
        if (level == null) {
            return false;
        }
        Cooking.Mode mode = mode();
        if (!cooking.canCook(level, mode, held)) {
            return false;
        }
        // Fills the first empty slot; split(1) takes exactly one item out of the hand.
        for (int i = 0; i < food.size(); i++) {
            if (food.get(i).isEmpty()) {
                food.set(i, held.split(1));
                changed();
                return true;
            }
        }
        return false;
    }

    /** The last item placed, for retrieval. */
    public ItemStack takeFood() {
        // Scans from the last slot down, so items come back in the reverse order of placing.
        for (int i = food.size() - 1; i >= 0; i--) {
            if (!food.get(i).isEmpty()) {
                ItemStack out = food.get(i);
                food.set(i, ItemStack.EMPTY);
                changed();
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Feed the grill from the hand; {@code false} when it is not a fuel, the
     *  grill is already loaded with a different one or its fuel is full. */
    public boolean addFuel(ItemStack held) {
        // Only the grill takes fuel, and only items with a positive burn time.
        if (level == null || !"grill".equals(spec.kind) || FuelApi.burnTicks(level, held) <= 0) {
            return false;
        }
        if (fuel.isEmpty()) {
            // An empty grill takes up to 16 from the hand; split shrinks the hand's stack by the
            // same count.
            fuel = held.split(Math.min(held.getCount(), 16));
        } else if (ItemStack.isSameItemSameComponents(fuel, held) && fuel.getCount() < 16) {
            // Tops up to 16: with 10 loaded and 12 in hand, 6 move over and 6 stay in hand.
            int m = Math.min(held.getCount(), 16 - fuel.getCount());
            fuel.grow(m);
            held.shrink(m);
        } else {
            return false;
        }
        changed();
        return true;
    }

    private Cooking.Mode mode() {
        return "toaster".equals(spec.kind) ? Cooking.Mode.TOASTER : Cooking.Mode.CAMPFIRE;
    }

    private boolean hasFood() {
        for (ItemStack s : food) {
            if (!s.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Is there heat for this appliance right now? */
    private boolean heated(Level level, BlockPos pos, BlockState state) {
        return switch (spec.kind) {
            // Toaster heat is the block's own POWERED property, not the block below.
            case "toaster" -> state.getValue(BlockStateProperties.POWERED);
            case "grill" -> burn > 0;
            default -> {
                BlockState below = level.getBlockState(pos.below());
                // && binds tighter than ||, so the LIT check applies only to blocks that have that
                // property.
                yield below.hasProperty(BlockStateProperties.LIT)
                        && below.getValue(BlockStateProperties.LIT)
                        || CampfireBlock.isLitCampfire(below)
                        || below.is(Blocks.FIRE)
                        || below.is(Blocks.MAGMA_BLOCK)
                        || below.is(Blocks.LAVA);
            }
        };
    }

    @Override
    public void tickFurniture(Level level, BlockPos pos, BlockState state) {
        // On the client this drives only the smoke; on the server the grill's value is replaced
        // below once its fuel is updated.
        boolean heat = heated(level, pos, state);
        if (level.isClientSide()) {
            // Occasional smoke rising over food that is cooking.
            if (heat && hasFood() && level.getRandom().nextInt(5) == 0) {
                level.addParticle(ParticleTypes.SMOKE,
                        pos.getX() + 0.3 + level.getRandom().nextDouble() * 0.4,
                        pos.getY() + spec.cookY / 16.0 + 0.1,
                        pos.getZ() + 0.3 + level.getRandom().nextDouble() * 0.4,
                        0.0, 0.02, 0.0);
            }
            return;
        }
        if ("grill".equals(spec.kind)) {
            // The fire burns down every tick even without food. A new item is lit only when the
            // old one is out and there is food, so fuel is not spent on an empty grill.
            if (burn > 0) {
                burn--;
                if (burn == 0) {
                    changed();
                }
            }
            if (burn <= 0 && hasFood() && !fuel.isEmpty()) {
                // A fuel item burns half as long in the grill as its burn time.
                burn = FuelApi.burnTicks(level, fuel) / 2;
                ItemStackTemplate remainder = Bruecke.craftingRemainder(fuel.getItem(), fuel);
                fuel.shrink(1);
                if (remainder != null) {
                    Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0,
                            pos.getZ() + 0.5, remainder.create());
                }
                changed();
            }
            // Re-read after refuelling, so the tick that lights a new item already cooks and sets
            // LIT.
            heat = burn > 0;
        }
        // Written only on change, so a steady appliance causes no block update every tick; UPDATE_ALL
        // notifies neighbours and clients.
        if (state.hasProperty(FurnitureProps.LIT) && state.getValue(FurnitureProps.LIT) != heat) {
            level.setBlock(pos, state.setValue(FurnitureProps.LIT, heat), Block.UPDATE_ALL);
        }
        // Without heat, cooking pauses: progress is neither advanced nor reset.
        if (!heat) {
            return;
        }
        // Periodic sizzle while food is cooking.
        if (hasFood() && level.getGameTime() % 40L == 0L) {
            level.playSound(null, pos, ModSounds.SIZZLE.get(), SoundSource.BLOCKS, 0.35f,
                    0.9f + level.getRandom().nextFloat() * 0.2f);
        }
        // Saves and resyncs only when an item finished; plain progress ticks do not mark the
        // entity changed.
        if (cooking.tick(level, mode())) {
            changed();
        }
    }

    /**
     * Marks the entity for saving and pushes its data to watching clients; every change to food or
     * fuel goes through here.
     */
    private void changed() {
        setChanged();
        syncDataToTrackingClients();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) {
            // The food, cooked or not, is dropped with the appliance.
            for (ItemStack s : food) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, s);
            }
            // Unburnt fuel likewise.
            if (!fuel.isEmpty()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, fuel);
            }
        }
        // Cleared even without a level, so the entity holds nothing afterwards.
        food.clear();
        fuel = ItemStack.EMPTY;
        onNodeDestroyed();
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first because loadAllItems sets only the slots present in the saved list; the
        // other slots would keep stale items.
        food.clear();
        ContainerHelper.loadAllItems(input, food);
        // A missing Fuel entry means an empty grill, which matches saveAdditional skipping it when
        // empty.
        fuel = input.read("Fuel", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        burn = input.getIntOr("Burn", 0);
        cooking.read(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // true writes the list even when every slot is empty, so the empty state reaches saves and
        // clients.
        ContainerHelper.saveAllItems(output, food, true);
        if (!fuel.isEmpty()) {
            output.store("Fuel", ItemStack.OPTIONAL_CODEC, fuel);
        }
        output.putInt("Burn", burn);
        cooking.write(output);
    }
}
