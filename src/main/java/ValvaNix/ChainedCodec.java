package ValvaNix;

class ChainedCodec extends BaseCodec {

	StageOneCodec stageOne = new StageOneCodec();
	StageTwoCodec stageTwo = new StageTwoCodec();
	StageThreeCodec stageThree = new StageThreeCodec();

	public ChainedCodec() {
		// Both constructors fix the block size at 48 bytes; writeTo limits the combined output of
		// the three stages to it.
		blockSize = 48;
	}

	public ChainedCodec(CodecConfig config) {
		blockSize = 48;
		stageThree = new StageThreeCodec(config);
	}

	@Override
	public void writeTo(OutputBuffer output) throws CodecException {
		// The stages are written in a fixed order into one buffer, which decodeChain reads back in
		// the same order.
		OutputBuffer internal = new OutputBuffer();
		stageOne.writeTo(internal);
		stageTwo.writeTo(internal);
		stageThree.writeTo(internal);
		internal.setLimit(blockSize);
		output.write(internal.toBytes());
	}

	@Override
	protected int decodeChain(byte[] input, int start) {
		// Each stage has to finish before the next one is decoded
		int index = stageOne.decode(input, start);
		// A stage that is not done stops decoding at the returned index so the remaining stages
		// are not decoded from partial input.
		if (!stageOne.done) {
			return index;
		}
		index = stageTwo.decode(input, index);
		if (!stageTwo.done) {
			return index;
		}
		index = stageThree.decode(input, index);
		if (!stageThree.done) {
			return index;
		}
		return decodeRest(input, index);
	}
}
