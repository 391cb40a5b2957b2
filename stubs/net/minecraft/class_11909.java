package net.minecraft;

/** Stand-in for Minecraft's Click record (intermediary class_11909), in GUI coordinates. */
public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() {
        return button;
    }
}
