// Stand-in for Ponder's SceneBuilder, played into a plain recording scene (no renderer): it keeps
// the title and texts as shown through the lang files, the idle ticks and the block states set.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    public final List<String> texts = new ArrayList<>();
    public final List<BlockState> statesSet = new ArrayList<>();
    public String title;
    public int idleTicks;
    public boolean finished;
    private final String namespace;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public SceneBuilder(String namespace) {
        this.namespace = namespace;
    }

    /** The title shown is the lang file's <namespace>.ponder.<scene id>.header. */
    public void title(String sceneId, String title) {
        // The title argument is ignored; Ponder registers it as the default header text.
        this.title = Component.translatable(namespace + ".ponder." + sceneId + ".header").getString();
    }

    /**
     * Empty, like the next two; Ponder sets up and shows the plate and scale.
     */
    public void configureBasePlate(int xOffset, int zOffset, int size) {
    }

    public void scaleSceneView(float factor) {
    }

    public void showBasePlate() {
    }

    public void idle(int ticks) {
        idleTicks += ticks;
    }

    public void markAsFinished() {
        finished = true;
    }

    public SceneBuilder world() {
        return this;
    }

    public SceneBuilder overlay() {
        return this;
    }

    public void showSection(SceneBuildingUtil.Selection selection, Direction fadeInDirection) {
    }

    public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
        BlockState state = stateFunc.apply(blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()));
        blocks.put(pos, state);
        statesSet.add(state);
    }

    public TextElementBuilder showText(int duration) {
        return new TextElementBuilder();
    }

    public class TextElementBuilder {
        public TextElementBuilder colored(PonderPalette color) {
            return this;
        }

        /**
         * Looked up as a lang key; Ponder's text takes default text and gives it a generated key.
         */
        public TextElementBuilder text(String key) {
            texts.add(Component.translatable(key).getString());
            return this;
        }

        public TextElementBuilder pointAt(Vec3 vec) {
            return this;
        }

        public TextElementBuilder placeNearTarget() {
            return this;
        }
    }
}
