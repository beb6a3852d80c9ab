package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's item stack: an item, a count and its data components. Saved as
 * {@code {id, count, components: {type id: value}}}; components without a codec are not saved,
 * unknown component ids are dropped when loading.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** A non-empty stack; an empty one cannot be written. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::encode, ItemStack::decode);
    /** Any stack; the empty one is written as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            stack -> stack.isEmpty() ? new LinkedHashMap<String, Object>() : encode(stack),
            data -> data instanceof Map<?, ?> map && map.containsKey("id") ? decode(data) : EMPTY);
    /** Any stack on the network, the empty one included. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(OPTIONAL_CODEC);
    /** A non-empty stack on the network. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);
    /** A list of stacks, empty ones included, on the network. */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
    }

    // ----- saving -----

    private static Object encode(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Cannot save an empty item stack");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        data.put("count", stack.count);
        Map<String, Object> saved = new LinkedHashMap<>();
        for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
            Object value = encodeComponent(e.getKey(), e.getValue());
            if (id != null && value != null) saved.put(id.toString(), value);
        }
        if (!saved.isEmpty()) data.put("components", saved);
        return data;
    }

    @SuppressWarnings("unchecked")
    private static <T> @Nullable Object encodeComponent(DataComponentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        return codec == null ? null : codec.encode((T) value);
    }

    private static ItemStack decode(Object data) {
        Map<?, ?> map = (Map<?, ?>) data;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse((String) map.get("id")));
        Object count = map.get("count");
        ItemStack stack = new ItemStack(item, count instanceof Number n ? n.intValue() : 1);
        if (map.get("components") instanceof Map<?, ?> saved) {
            for (Map.Entry<?, ?> e : saved.entrySet()) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse((String) e.getKey()));
                if (type != null) decodeComponent(stack, type, e.getValue());
            }
        }
        return stack;
    }

    private static <T> void decodeComponent(ItemStack stack, DataComponentType<T> type, Object data) {
        Codec<T> codec = type.codec();
        if (codec != null) stack.set(type, codec.decode(data));
    }

    // ----- comparison -----

    /** Same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /** Same item and components, whatever the count. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return Objects.equals(a.components, b.components);
    }

    // ----- item and count -----

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    /** Keeps the count at most {@code max}. */
    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /** Takes up to {@code amount} items off into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** Uses up the amount unless the entity is a player in creative mode. */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) shrink(amount);
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    // ----- components -----

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) (components.containsKey(type) ? components.get(type) : getItem().defaultComponent(type));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    // ----- use and display -----

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    /** The custom name if the stack has one, else the item's name. */
    /** Whether the stack is the right tool to get the block's drops. */
    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        return item.getName(this);
    }

    /** The tooltip: the name, then the lines the item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        Consumer<Component> out = lines::add;
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, out, flag);
        // The loader lets the client's mods change the lines.
        de.calsator.neofab.neoforge.common.NeoForge.EVENT_BUS.post(new de.calsator.neofab.neoforge.event.entity.player.ItemTooltipEvent(this, lines));
        return lines;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
    }
}
