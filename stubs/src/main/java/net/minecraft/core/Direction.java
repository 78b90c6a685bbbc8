// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.core;

public enum Direction {
    DOWN("down", Direction.Axis.Y, 0, -1, 0),
    UP("up", Direction.Axis.Y, 0, 1, 0),
    NORTH("north", Direction.Axis.Z, 0, 0, -1),
    SOUTH("south", Direction.Axis.Z, 0, 0, 1),
    WEST("west", Direction.Axis.X, -1, 0, 0),
    EAST("east", Direction.Axis.X, 1, 0, 0);

    private final String name;
    private final Direction.Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(String name, Direction.Axis axis, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public Direction.Axis getAxis() {
        return axis;
    }

    public Direction.AxisDirection getAxisDirection() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X, Y, Z;

        public String getName() {
            return name().toLowerCase();
        }

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }
    }
}
